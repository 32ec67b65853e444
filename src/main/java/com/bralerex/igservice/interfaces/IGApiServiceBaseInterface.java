/*
 * Gives a service the Volley RequestQueue it sends requests through.
 */
package com.bralerex.igservice.interfaces;

import com.android.volley.RequestQueue;

public interface IGApiServiceBaseInterface {
    void setRequestQueue(RequestQueue requestQueue);
}
