package com.bralerex.igservice;

import android.content.Context;

import com.bralerex.igservice.implementation.volleyimpl.IGApiService;
import com.bralerex.igservice.interfaces.IGApiServiceInterface;

/**
 * Entrypoint to all API calls.
 */
public class IGApiManager {

    /*
    Singleton
     */
    private IGApiManager() {
    }

    private static IGApiServiceInterface singleton;

    /**
     * Initializes the service.
     *
     * @param applicationContext Context handed to the service.
     *
     * @return IGApiService (in case you need to keep a reference to this)
     */
    public static IGApiServiceInterface initService(Context applicationContext) {
        // get() runs first so the service exists before init(); calling initService twice re-inits
        // the same instance.
        IGApiServiceInterface service = get();
        service.init(applicationContext);
        return service;
    }

    /**
     * Get the api service object, creating it on first use.
     *
     * @return The instance
     */
    public static IGApiServiceInterface get() {
        // The null check is not synchronized, so two threads calling get() for the first time at
        // once may each create a service and one instance is lost.
        if (singleton == null)
            singleton = IGApiService.createService();
        return singleton;
    }
}
