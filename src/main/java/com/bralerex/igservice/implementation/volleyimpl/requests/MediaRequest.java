/*
 * Builds a Volley GET request whose JSON reply becomes an IGMediaMessage for the listener. Each
 * constructor sets the URL and turns off Volley's response cache. Volley then calls
 * parseNetworkResponse, which decodes the bytes with the charset named in the headers and parses
 * them. A success result goes on to deliverResponse, and an error goes to the error listener.
 */
package com.bralerex.igservice.implementation.volleyimpl.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bralerex.igservice.DO.messages.IGMediaMessage;
import com.bralerex.igservice.IGUrlBuilder;
import com.bralerex.igservice.JsonHelper;

import java.io.UnsupportedEncodingException;

public class MediaRequest extends IGApiRequest<IGMediaMessage> {

    private final static String ENDPOINT_SELF = "/medium/radio/channels";

    private final Response.Listener<IGMediaMessage> listener;

    public MediaRequest(String url, Response.Listener<IGMediaMessage> listener, Response.ErrorListener errorListener) {
        // getRequestUrl is static so it can run inside the super call, before the listener field
        // is assigned.
        super(Method.GET, getRequestUrl(url), errorListener);
        setShouldCache(false);

        this.listener = listener;
    }

    public MediaRequest(String url, boolean urlAsGiven, Response.Listener<IGMediaMessage> listener, Response.ErrorListener errorListener) {
        // Unlike the other constructor, url reaches the superclass exactly as given, without
        // passing through IGUrlBuilder.
        super(Method.GET, url, errorListener);
        setShouldCache(false);

        this.listener = listener;
    }

    public static String getRequestUrl(String url){
        return IGUrlBuilder.buildActionUrl(url);
    }

    @Override
    protected void deliverResponse(IGMediaMessage response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IGMediaMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            // Both exceptions are wrapped in a ParseError, so Volley reports them to the error
            // listener and never calls the listener field.
            return parseResponse(response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response<IGMediaMessage> parseResponse(NetworkResponse response) throws UnsupportedEncodingException, JsonSyntaxException{
        return Response.success(
                JsonHelper.parse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), IGMediaMessage.class), HttpHeaderParser.parseCacheHeaders(response));
    }
}
