/*
 * Requests the fixed ENDPOINT with a Volley GET and parses the reply into an IGUserMessage for the
 * listener. Nothing varies per call, so the constructor takes no URL and builds it itself. Caching
 * is turned off, and decoding or JSON errors come back to the error listener as a ParseError.
 */
package com.bralerex.igservice.implementation.volleyimpl.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bralerex.igservice.DO.messages.IGUserMessage;
import com.bralerex.igservice.IGUrlBuilder;
import com.bralerex.igservice.JsonHelper;

import java.io.UnsupportedEncodingException;

public class UserRequest extends IGApiRequest<IGUserMessage> {

    private final static String ENDPOINT = "/v1/users/self";

    private final Response.Listener<IGUserMessage> listener;

    public UserRequest(Response.Listener<IGUserMessage> listener, Response.ErrorListener errorListener) {
        super(Method.GET, getRequestUrl(), errorListener);
        // With caching off, every request goes to the network even though the URL never changes.
        setShouldCache(false);

        this.listener = listener;
    }

    public static String getRequestUrl(){
        return IGUrlBuilder.buildActionUrl(ENDPOINT);
    }

    @Override
    protected void deliverResponse(IGUserMessage response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IGUserMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            return parseResponse(response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response<IGUserMessage> parseResponse(NetworkResponse response) throws UnsupportedEncodingException, JsonSyntaxException{
        // parseCacheHeaders still builds a cache entry from the reply headers. Because shouldCache
        // is false, Volley does not store that entry.
        return Response.success(
                JsonHelper.parse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), IGUserMessage.class), HttpHeaderParser.parseCacheHeaders(response));
    }
}
