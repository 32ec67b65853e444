/*
 * Fetches one media item by id with a Volley GET and parses the JSON body into an
 * IGOneMediaMessage for the listener. The URL is ENDPOINT plus the id, expanded by IGUrlBuilder.
 * Caching is off, and a bad charset or malformed JSON ends as a ParseError sent to the error
 * listener.
 */
package com.bralerex.igservice.implementation.volleyimpl.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bralerex.igservice.DO.messages.IGOneMediaMessage;
import com.bralerex.igservice.IGUrlBuilder;
import com.bralerex.igservice.JsonHelper;

import java.io.UnsupportedEncodingException;

public class OneMediaRequest extends IGApiRequest<IGOneMediaMessage> {

    private final static String ENDPOINT = "/v1/media/";

    private final Response.Listener<IGOneMediaMessage> listener;

    /**
     * The media id is a path segment, not a full url, since ENDPOINT is prefixed to it.
     */
    public OneMediaRequest(String mediaId, Response.Listener<IGOneMediaMessage> listener, Response.ErrorListener errorListener) {
        // For example, mediaId "123" gives "/v1/media/123", which buildActionUrl then turns into
        // the request URL. The helper is static so it can run inside the super call.
        super(Method.GET, getRequestUrl(ENDPOINT + mediaId), errorListener);
        setShouldCache(false);

        this.listener = listener;
    }

    public static String getRequestUrl(String url){
        return IGUrlBuilder.buildActionUrl(url);
    }

    @Override
    protected void deliverResponse(IGOneMediaMessage response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<IGOneMediaMessage> parseNetworkResponse(NetworkResponse response) {
        try {
            return parseResponse(response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response<IGOneMediaMessage> parseResponse(NetworkResponse response) throws UnsupportedEncodingException, JsonSyntaxException{
        // The charset comes from the Content-Type header. When the header names none, Volley's
        // parser falls back to ISO-8859-1.
        return Response.success(
                JsonHelper.parse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), IGOneMediaMessage.class), HttpHeaderParser.parseCacheHeaders(response));
    }
}
