/*
 * Searches users the same way the tag search does: a GET to ENDPOINT per query, with the text in
 * the q parameter and caching off. Volley calls parseNetworkResponse with the raw reply and parses
 * the body into an IGSearchUsersMessage. deliverResponse then hands a successful result to the
 * listener, while decoding or parsing failures go to the error listener instead.
 */
package com.bralerex.igservice.implementation.volleyimpl.requests.search;

import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bralerex.igservice.DO.search.IGSearchUsersMessage;
import com.bralerex.igservice.IGUrlBuilder;
import com.bralerex.igservice.JsonHelper;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;

import java.io.UnsupportedEncodingException;

public class SearchUserRequest extends IGApiRequest<IGSearchUsersMessage> {

    private final static String ENDPOINT = "/v1/users/search";

    private final Response.Listener<IGSearchUsersMessage> listener;

    public SearchUserRequest(String query, Response.Listener<IGSearchUsersMessage> listener, Response.ErrorListener errorListener) {
        // getRequestUrl is static so it can build the URL inside the super call, before listener
        // is assigned.
        super(Method.GET, getRequestUrl(query), errorListener);
        setShouldCache(false);

        this.listener = listener;
    }

    public static String getRequestUrl(String query){
        // An empty query still sends the pair ("q", ""), since no check is made here.
        return IGUrlBuilder.buildActionUrl(ENDPOINT, new Pair<String, String>("q", query));
    }

    @Override
    protected void deliverResponse(IGSearchUsersMessage response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IGSearchUsersMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            return parseResponse(response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response<IGSearchUsersMessage> parseResponse(NetworkResponse response) throws UnsupportedEncodingException, JsonSyntaxException{
        return Response.success(
                JsonHelper.parse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), IGSearchUsersMessage.class), HttpHeaderParser.parseCacheHeaders(response));
    }
}
