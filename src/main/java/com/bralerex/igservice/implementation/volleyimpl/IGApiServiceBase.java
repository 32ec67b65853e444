/*
 * Serves as the base for request-issuing services. The constructor initialises the Volley backend
 * when it needs it, then keeps a reference to it and a Handler. That Handler is bound to the
 * Looper of the constructing thread, and Android requires that thread to have one.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.bralerex.igservice.interfaces.IGApiServiceBaseInterface;

public class IGApiServiceBase implements IGApiServiceBaseInterface {

    protected VolleyBackend backend;
    protected Handler handler;

    public IGApiServiceBase(Context context) {
        if (VolleyBackend.needToInitService()) {
            VolleyBackend.initService(context);
        }

        backend = VolleyBackend.get();
        handler = new Handler();
    }


    @Override
    public void setRequestQueue(RequestQueue requestQueue) {
        backend.mRequestQ = requestQueue;
    }
}
