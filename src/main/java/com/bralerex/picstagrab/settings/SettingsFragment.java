/*
 * Builds the settings screen from an XML resource, sets each checkbox from the app's stored
 * preferences and writes each toggle back when it is clicked. Three purchase entries open
 * confirmation dialogs whose confirm button asks a PurchaseManager to buy a product by its id. The
 * fragment learns the outcome from an Rx stream of purchase signals, which updates the stored ad
 * flags and redraws the matching entry, or shows a snackbar. The host passes purchase dialog
 * results in through purchaseDialogueFinished, and onDestroy releases the manager and the
 * subscription.
 */
package com.bralerex.picstagrab.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.purchases.PurchaseManager;
import com.bralerex.picstagrab.signals.PurchasedSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class SettingsFragment extends PreferenceFragment {

    /**
     * initValues sets each of these fields once, looking it up by key in the inflated XML. Later
     * code assumes none of them is null.
     */
    private CheckBoxPreference automaticDuplicationSearchPreference;
    private CheckBoxPreference shareUrlBackgroundAllowedPreference;
    private CheckBoxPreference rememberRecentPreference;
    private CheckBoxPreference allowTrackingPreference;
    private CheckBoxPreference favsByUserPreference;
    private PurchasePreference buyMeCoffeePreference;
    private Preference tellYourFriendsPreference;
    /**
     * This is created last in onCreate. The purchase callbacks only use it on later user clicks,
     * so it exists by then.
     */
    private PurchaseManager purchaseManager;
    private PurchasePreference noAdsPreference;
    private PurchasePreference noFullScreenAdsPreference;
    //region Initialisation
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            return true;
        }
    };
    /**
     * Starting from an empty subscription lets the isUnsubscribed checks run before the first real
     * subscribe, with no null checks.
     */
    private Subscription purchasedItemsChangedSubscription = Subscriptions.empty();

    /**
     * Attaches the shared change listener to a preference and calls it once
     * with the preference's current boolean value.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(), false));
    }

    //endregion
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before initValues looks them up by key.
        addPreferencesFromResource(R.xml.settings);
        initValues();
        // The listeners are attached after initValues because they use the fields it fills.
        setClickListeners();
        listenToPurchasedItemsChanged();
        // Creating this after the listeners is not a problem, because they only reach it when the
        // user confirms a dialog.
        purchaseManager = new PurchaseManager(getActivity());
    }

    /**
     * Forwards an activity result to the manager and returns whether the manager handled it.
     * Before onCreate has created the manager, the result is reported as unhandled (false).
     */
    public boolean purchaseDialogueFinished(int requestCode, int responseCode, Intent data) {
        if (purchaseManager != null) {
            return purchaseManager.purchaseDialogueFinished(requestCode, responseCode, data);
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        if (purchaseManager != null) {
            // The manager is released with the current activity, which is still attached at this
            // point.
            purchaseManager.cleanup(getActivity());
        }
        // Signal delivery is stopped here because the handler calls getActivity() and getView(),
        // which need a live fragment.
        if (!purchasedItemsChangedSubscription.isUnsubscribed()) {
            purchasedItemsChangedSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    //region model changes
    private void initValues() {
        // Each checkbox is first set from its stored value, and then its initialiser sets the
        // title, summary and enabled state. The purchase entries take their whole state from their
        // initialisers.
        allowTrackingPreference = (CheckBoxPreference) findPreference("allow_tracking");
        allowTrackingPreference.setChecked(PicstagrabPrefs.get(getActivity().getApplicationContext()).isTrackingAllowed());
        initialiseAllowTracking();

        rememberRecentPreference = (CheckBoxPreference) findPreference("recent_media");
        rememberRecentPreference.setChecked(PicstagrabPrefs.get(getActivity().getApplicationContext()).shouldRememberRecent());
        initialiseRememberRecent();

        favsByUserPreference = (CheckBoxPreference) findPreference("favs_by_user");
        favsByUserPreference.setChecked(PicstagrabPrefs.get(getActivity().getApplicationContext()).shouldRememberRecent());
        initialiseFavsByUser();

        automaticDuplicationSearchPreference = (CheckBoxPreference) findPreference("automatic_duplication_search");
        automaticDuplicationSearchPreference.setChecked(PicstagrabPrefs.get(getActivity().getApplicationContext()).shouldAutoSearch());
        initialiseDuplicationSearch();

        tellYourFriendsPreference = findPreference("tell_your_friends");
        initialiseTellYourFriends();

        buyMeCoffeePreference = (PurchasePreference) findPreference("buy_me_coffee");
        initialiseCoffeePurchase();

        noFullScreenAdsPreference = (PurchasePreference) findPreference("disable_fullscreen_ads");
        initialiseNoFullscreenAdsPurchase();

        noAdsPreference = (PurchasePreference) findPreference("disable_all_ads");
        initialiseNoAdsPurchase();

        shareUrlBackgroundAllowedPreference = (CheckBoxPreference) findPreference("listen_to_share_url");
        shareUrlBackgroundAllowedPreference.setChecked(PicstagrabPrefs.get(getActivity().getApplicationContext()).shouldCheckClipboardAutomatically());
        initialiseBackgroundClipboardChecker();
    }

    private void initialiseBackgroundClipboardChecker() {
        shareUrlBackgroundAllowedPreference.setTitle(R.string.share_url_setting_title);
        shareUrlBackgroundAllowedPreference.setSummary(R.string.share_url_setting_description);
        shareUrlBackgroundAllowedPreference.setEnabled(true);
    }

    private void initialiseFavsByUser() {
        // Both the checked state and the summary follow shouldSeparateFavsByUser. The checked
        // state set here replaces any value set earlier in initValues.
        if (PicstagrabPrefs.get(getActivity().getApplicationContext()).shouldSeparateFavsByUser()) {
            favsByUserPreference.setTitle(R.string.separate_favs_by_user_title);
            favsByUserPreference.setSummary(R.string.favs_separated);
            favsByUserPreference.setChecked(true);
        } else {
            favsByUserPreference.setTitle(R.string.separate_favs_by_user_title);
            favsByUserPreference.setSummary(R.string.favs_for_user_only);
            favsByUserPreference.setChecked(false);
        }
        favsByUserPreference.setEnabled(true);
    }

    private void initialiseAllowTracking() {
        allowTrackingPreference.setTitle(R.string.allow_tracking_title);
        allowTrackingPreference.setSummary(R.string.allow_tracking_summary);
        allowTrackingPreference.setEnabled(true);
    }

    private void initialiseRememberRecent() {
        rememberRecentPreference.setTitle(R.string.remember_recent_title);
        rememberRecentPreference.setSummary(R.string.remember_recent_summary);
        rememberRecentPreference.setEnabled(true);
    }

    private void initialiseDuplicationSearch() {
        automaticDuplicationSearchPreference.setTitle(R.string.duplication_search_title);
        automaticDuplicationSearchPreference.setSummary(R.string.duplication_search_summary);
        automaticDuplicationSearchPreference.setEnabled(true);
    }

    private void initialiseTellYourFriends() {
        tellYourFriendsPreference.setTitle(R.string.tell_your_friends_title);
        // The summary shows the not-yet-implemented text, and the click listener for this entry
        // does nothing.
        tellYourFriendsPreference.setSummary(R.string.not_yet_implemented);
        tellYourFriendsPreference.setEnabled(true);
    }

    private void initialiseCoffeePurchase() {
        buyMeCoffeePreference.setTitle(R.string.buy_me_coffee_title);
        buyMeCoffeePreference.setSummary(R.string.buy_me_coffee_summary);
        buyMeCoffeePreference.setDialogMessage(R.string.buy_me_coffee_summary);
        buyMeCoffeePreference.setEnabled(true);
    }

    private void initialiseNoAdsPurchase() {
        // While ads are still enabled, the entry is active and its dialog explains the purchase.
        // Once ads have been bought off, the entry is disabled and shows the purchased summary, so
        // its dialog can no longer open. The title is only set in the enabled branch, so the
        // purchased state keeps whatever title it had before.
        if (PicstagrabPrefs.get(getActivity().getApplicationContext()).adsEnabled()) {
            noAdsPreference.setTitle(R.string.disable_all_ads_title);
            noAdsPreference.setSummary(R.string.no_ads_not_purchased_summary);
            noAdsPreference.setDialogMessage(R.string.no_ads_not_purchased_summary);
            noAdsPreference.setEnabled(true);
        } else {
            noAdsPreference.setSummary(R.string.no_ads_purchased_summary);
            noAdsPreference.setEnabled(false);
        }
    }

    private void initialiseNoFullscreenAdsPurchase() {
        // Works the same way as the no-ads entry, driven by the fullscreen ads flag. Once that
        // flag is false, the entry is disabled with the purchased summary.
        if (PicstagrabPrefs.get(getActivity().getApplicationContext()).fullscreenAdsEnabled()) {
            noFullScreenAdsPreference.setTitle(R.string.no_fullscreen_ads_title);
            noFullScreenAdsPreference.setSummary(R.string.no_fullscreen_ads_not_purchased_summary);
            noFullScreenAdsPreference.setDialogMessage(R.string.no_fullscreen_ads_not_purchased_summary);
            noFullScreenAdsPreference.setEnabled(true);
        } else {
            noFullScreenAdsPreference.setSummary(R.string.no_fullscreen_ads_purchased_summary);
            noFullScreenAdsPreference.setEnabled(false);
        }
    }
    //endregion

    //region subscription for purchased model changes

    private void listenToPurchasedItemsChanged() {
        // Any earlier subscription is dropped first, so calling this twice never leaves two
        // handlers active.
        if (!purchasedItemsChangedSubscription.isUnsubscribed()) {
            purchasedItemsChangedSubscription.unsubscribe();
        }
        purchasedItemsChangedSubscription = PurchasedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::purchasedItemsChanged);
    }

    private void purchasedItemsChanged(PurchasedSignal purchasedSignal) {
        // The checks are exclusive and run in this order, so a signal with several flags set is
        // handled only for the first match. For example, a signal with both the no-ads and coffee
        // flags set disables ads but shows no thank-you snackbar.
        if (purchasedSignal.isNoAdsPurchased()) {
            // The stored flag is written before the initialiser runs, because
            // initialiseNoAdsPurchase reads it to choose the disabled, purchased state.
            PicstagrabPrefs.get(getActivity().getApplicationContext()).setAdsEnabled(false);
            initialiseNoAdsPurchase();
        } else if (purchasedSignal.isNoFullscreenAdsPurchased()) {
            // Same order as above: write the fullscreen flag first, then redraw the entry from it.
            PicstagrabPrefs.get(getActivity().getApplicationContext()).setFullscreenAdsEnabled(false);
            initialiseNoFullscreenAdsPurchase();
        } else if (purchasedSignal.isCoffeePurchased()) {
            // The snackbar is anchored to the fragment's own view.
            Snackbar.make(getView(), R.string.thanks_for_the_coffee, Snackbar.LENGTH_LONG).show();
        } else if(purchasedSignal.isPurchaseFailed()){
            Snackbar.make(getView(), "Could not make purchase", Snackbar.LENGTH_LONG).show();
        }
    }

    //endregion

    //region click listeners
    private void setClickListeners() {
        // A checkbox click listener runs after the box has toggled, so isChecked() already holds
        // the new value that gets stored. Returning true marks the click as handled.
        allowTrackingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PicstagrabPrefs.get(getActivity().getApplicationContext()).setTrackingAllowed(allowTrackingPreference.isChecked());
                return true;
            }
        });
        rememberRecentPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PicstagrabPrefs.get(getActivity().getApplicationContext()).setShouldRememberRecent(rememberRecentPreference.isChecked());
                return true;
            }
        });
        favsByUserPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The summary is switched to match the new checked state before that state is
                // saved.
                if (favsByUserPreference.isChecked()) {
                    favsByUserPreference.setTitle(R.string.separate_favs_by_user_title);
                    favsByUserPreference.setSummary(R.string.favs_separated);
                } else {
                    favsByUserPreference.setTitle(R.string.separate_favs_by_user_title);
                    favsByUserPreference.setSummary(R.string.favs_for_user_only);
                }
                PicstagrabPrefs.get(getActivity().getApplicationContext()).setShouldSeparateFavsByUser(favsByUserPreference.isChecked());
                return true;
            }
        });
        automaticDuplicationSearchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PicstagrabPrefs.get(getActivity().getApplicationContext()).setShouldAutoSearch(automaticDuplicationSearchPreference.isChecked());
                return true;
            }
        });
        shareUrlBackgroundAllowedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PicstagrabPrefs.get(getActivity().getApplicationContext()).setClipboardCheckEnabled(shareUrlBackgroundAllowedPreference.isChecked());
                return true;
            }
        });
        // Consumes the click and takes no other action.
        tellYourFriendsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        // Confirming starts the purchase by product id. The fragment learns the outcome only
        // through the signals handled in purchasedItemsChanged.
        buyMeCoffeePreference.setPositiveClickedListener(new PurchasePreference.OnDialogueClickedListener() {
            @Override
            public void onClicked() {
                purchaseManager.makePurchase(getActivity(), "buy_me_a_coffee");
            }
        });
        // Cancelling the coffee dialog only closes it.
        buyMeCoffeePreference.setNegativeClickedListener(new PurchasePreference.OnDialogueClickedListener() {
            @Override
            public void onClicked() {

            }
        });
        // Returning true only marks the click as handled. The dialog still opens because the
        // preference's own click handling runs before this listener.
        buyMeCoffeePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //handled by preference
                return true;
            }
        });
        // No negative callback is set for the two ad entries, so cancelling their dialogs only
        // closes them.
        noFullScreenAdsPreference.setPositiveClickedListener(new PurchasePreference.OnDialogueClickedListener() {
            @Override
            public void onClicked() {
                purchaseManager.makePurchase(getActivity(), "no_fullscreen_ads");
            }
        });
        noFullScreenAdsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //handled by preference
                return true;
            }
        });
        // The product id passed here must match the one the purchase signals report for the no-ads
        // flag checked in purchasedItemsChanged.
        noAdsPreference.setPositiveClickedListener(new PurchasePreference.OnDialogueClickedListener() {
            @Override
            public void onClicked() {
                purchaseManager.makePurchase(getActivity(), "no_ads");
            }
        });
        noAdsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //handled by preference
                return true;
            }
        });
    }
    //endregion
}
