package com.bralerex.picstagrab.purchases;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bralerex.picstagrab.PicstagrabSettings;
import com.bralerex.picstagrab.billingutil.IabBroadcastReceiver;
import com.bralerex.picstagrab.billingutil.IabHelper;
import com.bralerex.picstagrab.billingutil.IabResult;
import com.bralerex.picstagrab.billingutil.Inventory;
import com.bralerex.picstagrab.billingutil.Purchase;
import com.bralerex.picstagrab.signals.PurchasedSignal;

/**
 * Wraps IabHelper: sets up billing, restores owned items at start and on purchase broadcasts, and
 * reports them through PurchasedSignal. mHelper is null after failed setup or cleanup, and the
 * listeners return early in that case.
 */
public class PurchaseManager implements IabBroadcastReceiver.IabBroadcastListener {

    public static final String SKU_COFFEE = "buy_me_a_coffee";
    public static final String SKU_NO_ADS = "no_ads";
    public static final String SKU_NO_FULLSCREEN_ADS = "no_fullscreen_ads";
    public static final String ITEM_PURCHASED = "android.test.purchased";

    private static final String TAG = "PurchaseManager";

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // The helper runs one async operation at a time; a refused query is logged and not
            // retried.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    public interface PurchasesRestoredCallback {
        /**
         * False when the helper is gone or the query failed; true once every item has been
         * reported.
         */
        void purchasesRestored(boolean success);
    }

    // Provides purchase notification while this app is running
    private IabBroadcastReceiver mBroadcastReceiver;

    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    private PurchasesRestoredCallback inventoryQueriedListener;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                // The waiting caller is still told the restore failed.
                if (inventoryQueriedListener != null) {
                    inventoryQueriedListener.purchasesRestored(false);
                }
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                if (inventoryQueriedListener != null) {
                    inventoryQueriedListener.purchasesRestored(false);
                }
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the coffee?
            Purchase coffeePurchase = inventory.getPurchase(SKU_COFFEE);
            if (coffeePurchase != null) {
                Log.d(TAG, "user has bought coffee");
                // Coffee is signalled on every query that finds it, then consumed so it can be
                // bought again.
                PurchasedSignal.coffeePurchased();

                // Consume the coffee. Other implementations may wish to
                // track the number of coffees a user has purchased
                try {
                    mHelper.consumeAsync(coffeePurchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coffee. Another async operation in progress.");
                    // This return skips the remaining checks, and purchasesRestored is never
                    // called.
                    return;
                }
            } else {
                Log.d(TAG, "user has NOT bought coffee");
            }

            // Do we have the no fullscreen ads?
            Purchase fullscreenAdsPurchase = inventory.getPurchase(SKU_NO_FULLSCREEN_ADS);
            if (fullscreenAdsPurchase != null) {
                Log.d(TAG, "user has bought no fullscreen ads");
                // The ad items are never consumed, so every query reports them again.
                PurchasedSignal.noFullscreenAdsPurchased();
            } else {
                Log.d(TAG, "user has NOT bought no fullscreen ads");
            }

            // Do we have the no ads?
            Purchase adsPurchase = inventory.getPurchase(SKU_NO_ADS);
            if (adsPurchase != null) {
                Log.d(TAG, "user has bought no ads");
                PurchasedSignal.noAdsPurchased();
            } else {
                Log.d(TAG, "user has NOT bought no ads");
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            if (inventoryQueriedListener != null) {
                inventoryQueriedListener.purchasesRestored(true);
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                PurchasedSignal.purchaseFailed();
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                PurchasedSignal.purchaseFailed();
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // A SKU other than the three known ones is ignored.
            if (purchase.getSku().equals(SKU_COFFEE)) {
                Log.d(TAG, "Purchase is coffee. Starting coffee consumption.");
                // Signalled before consumption, so a failed or refused consume does not undo it.
                PurchasedSignal.coffeePurchased();
                try {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coffee. Another async operation in progress.");
                    return;
                }
            } else if (purchase.getSku().equals(SKU_NO_ADS)) {
                Log.d(TAG, "Purchase is no ads. Congratulating user.");
                PurchasedSignal.noAdsPurchased();
            } else if (purchase.getSku().equals(SKU_NO_FULLSCREEN_ADS)) {
                Log.d(TAG, "No fullscreen ads purchased.");
                PurchasedSignal.noFullscreenAdsPurchased();
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The result is only logged; nothing is provisioned here.
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Call from the activity's result handler. Returns true only when the helper recognised the
     * request; false when the helper is gone.
     */
    public boolean purchaseDialogueFinished(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "purchaseDialogueFinished(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            return false;
        }

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        } else {
            Log.d(TAG, "purchaseDialogueFinished handled by IABUtil.");
            return true;
        }
    }

    public PurchaseManager(Activity parent) {
        init(parent);
    }

    public PurchaseManager(Activity parent, PurchasesRestoredCallback listener) {
        // Stored before init, since the inventory query that setup starts reports to it.
        this.inventoryQueriedListener = listener;
        init(parent);
    }

    private void init(Activity parent) {
        String base64EncodedPublicKey = PicstagrabSettings.getLicenceKey();

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(parent, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // After a failed setup mHelper is null, so later purchases fail and the listeners
                // quit.
                if (!result.isSuccess()) {
                    // There was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    mHelper = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(PurchaseManager.this);
                // The receiver is registered only after a successful setup; otherwise cleanup has
                // nothing to unregister.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                parent.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Pass the same Activity given to the constructor. Both fields are nulled, so a second call
     * does nothing.
     */
    public void cleanup(Activity parent) {
        if (mBroadcastReceiver != null) {
            try {
                parent.unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalStateException e) {
                // The failure is only logged; the field is cleared either way.
                Log.e("Purchase", "Failed to unregister receiver", e);
            }
            mBroadcastReceiver = null;
        }

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            // Lets a running operation finish; nulling mHelper makes listeners that fire later
            // return early.
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        // The payload is read but not checked; every purchase is accepted.
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Consumes each known item found in the inventory, with no completion listener; a refused call
     * ends the remaining ones.
     */
    private void consumeAllPurchases(Inventory inventory) {
        try {
            if (inventory.hasPurchase(ITEM_PURCHASED)) {
                mHelper.consumeAsync(inventory.getPurchase(ITEM_PURCHASED), null);
            }

            // Do we have the coffee?
            if (inventory.hasPurchase(SKU_COFFEE)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_COFFEE), null);
            }

            // Do we have no ads?
            if (inventory.hasPurchase(SKU_NO_ADS)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_NO_ADS), null);
            }

            // Do we have no fullscreen ads?
            if (inventory.hasPurchase(SKU_NO_FULLSCREEN_ADS)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_NO_FULLSCREEN_ADS), null);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(this.getClass().getSimpleName(), "Caught exception", e);
        }
    }

    /**
     * Returns false and signals purchaseFailed when another operation runs or the helper is null.
     * The outcome reaches mPurchaseFinishedListener through purchaseDialogueFinished.
     */
    public boolean makePurchase(Activity activity, String sku) {
        boolean success = false;
        try {
            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener, "blablatjobing");
            success = true;
        } catch (IabHelper.IabAsyncInProgressException e) {

        } catch (NullPointerException e) {

        }

        if (!success) {
            PurchasedSignal.purchaseFailed();
            complain("Could not make purchase");
        }

        return success;
    }

    /**
     * Only logs; callers send their own signals.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }
}
