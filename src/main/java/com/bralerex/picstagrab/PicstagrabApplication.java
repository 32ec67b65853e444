package com.bralerex.picstagrab;

import android.app.Application;

import com.bralerex.igservice.IGApiManager;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

/**
 * Starts the Instagram services before any screen needs them.
 */
public class PicstagrabApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity's, so every screen finds the service
        // already started.
        IGApiManager.initService(this);
        // Making the stored active user active again hands its token to the API requests.
        PicstagrabPrefs prefs = PicstagrabPrefs.get(this);
        prefs.setActiveUserId(prefs.getActiveUserId());
    }
}
