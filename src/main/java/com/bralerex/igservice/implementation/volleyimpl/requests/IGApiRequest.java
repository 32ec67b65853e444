package com.bralerex.igservice.implementation.volleyimpl.requests;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Base of the requests to the Instagram API; each subclass parses its own answer.
 */
public abstract class IGApiRequest<T> extends Request<T> {

    /**
     * Subclasses must supply both parseNetworkResponse and deliverResponse, which this base leaves
     * abstract.
     */
    public IGApiRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }
}
