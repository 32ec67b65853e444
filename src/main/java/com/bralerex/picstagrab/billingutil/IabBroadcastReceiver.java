/*
 * A receiver that ignores the intent's contents and forwards any broadcast it is registered for to
 * its single listener. Which broadcasts arrive is decided wherever it is registered.
 */
package com.bralerex.picstagrab.billingutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the store broadcasts that the purchases have changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is dropped silently.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
