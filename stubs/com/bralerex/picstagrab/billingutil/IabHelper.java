package com.bralerex.picstagrab.billingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the helper that talks to Google Play's in-app billing service, which is not
 * rebuilt here. Setup succeeds, the inventory holds only what a test gave with
 * {@link #giveOwnedItem(String)}, and every purchase flow ends unpaid (a failure result).
 * Results are delivered on the main thread, as the real helper does.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> ownedItems = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** For tests only: the store now reports the item as owned. */
    public static void giveOwnedItem(String sku) {
        ownedItems.add(sku);
    }

    /** For tests only: the store owns nothing again. */
    public static void clearOwnedItems() {
        ownedItems.clear();
    }

    /**
     * Context and key are ignored here, unlike the real helper, which keeps them for setup and
     * purchase checks.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        deliver(() -> listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        for (String sku : ownedItems) {
            inventory.addPurchase(new Purchase(sku, ""));
        }
        deliver(() -> listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    /**
     * Ends unpaid without opening any screen, unlike the real helper, which starts Google Play's
     * purchase activity.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        deliver(() -> listener.onIabPurchaseFinished(
                new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store is available to pay for " + sku), null));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        ownedItems.remove(purchase.getSku());
        if (listener != null) {
            deliver(() -> listener.onConsumeFinished(purchase, new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())));
        }
    }

    /** No purchase flow ever starts an activity here, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }

    private void deliver(Runnable result) {
        mainHandler.post(() -> {
            if (!disposed) {
                result.run();
            }
        });
    }
}
