package com.bralerex.igservice.implementation.volleyimpl.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET of a web page, whose body is decoded with the charset of its headers.
 */
public class WebRequest extends StringRequest {

    public WebRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // StringRequest falls back to ISO-8859-1 when the headers name no charset.
        super(Method.GET, url, listener, errorListener);
    }
}
