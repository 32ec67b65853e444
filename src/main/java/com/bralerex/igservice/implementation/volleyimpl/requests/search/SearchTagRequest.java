/*
 * Searches tags: the query becomes the q parameter of a GET to ENDPOINT, and the JSON reply is
 * parsed into an IGSearchTagsMessage for the listener. Each query needs a new request, because the
 * URL is fixed at construction. Caching is off, and charset or JSON failures reach the error
 * listener as a ParseError.
 */
package com.bralerex.igservice.implementation.volleyimpl.requests.search;

import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bralerex.igservice.DO.search.IGSearchTagsMessage;
import com.bralerex.igservice.IGUrlBuilder;
import com.bralerex.igservice.JsonHelper;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;

import java.io.UnsupportedEncodingException;

public class SearchTagRequest extends IGApiRequest<IGSearchTagsMessage> {

    private final static String ENDPOINT = "/v1/tags/search";

    private final Response.Listener<IGSearchTagsMessage> listener;

    public SearchTagRequest(String query, Response.Listener<IGSearchTagsMessage> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getRequestUrl(query), errorListener);
        setShouldCache(false);

        this.listener = listener;
    }

    public static String getRequestUrl(String query){
        // For query "sun", IGUrlBuilder receives ENDPOINT and the pair ("q", "sun"), and it
        // decides how the pair is written into the URL.
        return IGUrlBuilder.buildActionUrl(ENDPOINT, new Pair<String, String>("q", query));
    }

    @Override
    protected void deliverResponse(IGSearchTagsMessage response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IGSearchTagsMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            // Only UnsupportedEncodingException and JsonSyntaxException become a ParseError here;
            // any other exception propagates out of this method.
            return parseResponse(response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response<IGSearchTagsMessage> parseResponse(NetworkResponse response) throws UnsupportedEncodingException, JsonSyntaxException{
        return Response.success(
                JsonHelper.parse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), IGSearchTagsMessage.class), HttpHeaderParser.parseCacheHeaders(response));
    }
}
