/*
 * One shared instance serves every context. While collection is on, each event is kept in memory
 * as its name, item id and item name, where Firebase would upload it.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Firebase Analytics, which is not served here: it keeps what it is told (the
 * collection setting, the current screen and the logged events) and logs it, and sends nothing.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public boolean collectionEnabled = true;
    public String currentScreen;
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d(TAG, "collection enabled: " + enabled);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            currentScreen = screenName;
            Log.d(TAG, "screen: " + screenName);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            String event = name + " " + params.getString(Param.ITEM_ID) + " " + params.getString(Param.ITEM_NAME);
            events.add(event);
            Log.d(TAG, "event: " + event);
        }
    }
}
