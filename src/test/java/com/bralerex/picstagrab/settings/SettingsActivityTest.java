/*
 * Builds SettingsActivity with Robolectric, finds the PreferenceFragment it puts in
 * android.R.id.content, and taps preference rows through the fragment's ListView as a user would.
 * Each test then checks the values in PicstagrabPrefs, the rx signals it subscribed to beforehand,
 * and the IabHelper store state. The store's owned items are static and must be set before start,
 * because the inventory is read while the screen opens; tearDown clears them so one test's
 * purchases do not reach the next.
 */
package com.bralerex.picstagrab.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.billingutil.IabHelper;
import com.bralerex.picstagrab.signals.PurchasedSignal;
import com.bralerex.picstagrab.signals.SettingChangedSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, started with an Intent as MainActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by start and read by tearDown, so every test must call start or tearDown throws.
     */
    private ActivityController<SettingsActivity> controller;
    private PreferenceFragment fragment;

    private PicstagrabPrefs prefs() {
        return PicstagrabPrefs.get(RuntimeEnvironment.getApplication());
    }

    private void start() {
        controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        // The billing helper posts its setup and inventory results to the main looper. Idling here
        // delivers them before the rows are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the list, as a person would. */
    private void tap(String key) {
        // Matches the adapter item by identity with the Preference object. A key with no row, or a
        // null lookup, taps nothing and raises no error.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // The row view comes fresh from the adapter, because performItemClick needs a
                // view, not one already on screen.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // Runs the click handlers, dialogs and signals that the tap posted, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // ownedItems is static in the billing helper. Without this, giveOwnedItem in one test
        // would make later tests start with ads disabled.
        IabHelper.clearOwnedItems();
        controller.pause().stop().destroy();
    }

    @Test
    public void eachCheckboxWritesItsValueAndPublishesItsSignal() {
        start();
        List<SettingChangedSignal> settings = new ArrayList<>();
        List<TrackerSignal> tracking = new ArrayList<>();
        // Subscribing before any tap lets the list indices below match the tap order: 0 for
        // clipboard, 1 for recents, 2 for favourites.
        Subscription s1 = SettingChangedSignal.observe().subscribe(settings::add);
        Subscription s2 = TrackerSignal.observe().subscribe(tracking::add);

        tap("listen_to_share_url");
        assertTrue(prefs().shouldCheckClipboardAutomatically());
        assertTrue(settings.get(0).isClipboardServiceAllowedChanged() && settings.get(0).getBoolVal());

        // The starting value of recent_media is not fixed by this test, so the check compares
        // against its inverse.
        boolean remembered = prefs().shouldRememberRecent();
        tap("recent_media");
        assertEquals(!remembered, prefs().shouldRememberRecent());
        assertTrue(settings.get(1).isRememberRecentsChanged() && settings.get(1).getBoolVal() == !remembered);

        tap("favs_by_user");
        assertTrue(prefs().shouldSeparateFavsByUser());
        assertTrue(settings.get(2).isSeparateFavsChanged() && settings.get(2).getBoolVal());
        assertEquals(fragment.getString(R.string.favs_separated), fragment.findPreference("favs_by_user").getSummary());

        tap("allow_tracking");
        assertTrue(prefs().isTrackingAllowed());
        // Only the last tracking signal is checked, so any earlier ones do not break the test.
        assertTrue(tracking.get(tracking.size() - 1).isTrackerEnabledSetter());
        assertTrue(tracking.get(tracking.size() - 1).isTrackerEnabled());

        tap("automatic_duplication_search");
        assertTrue(prefs().shouldAutoSearch());
        // Five taps gave only three setting signals: the tracking and auto-search rows publish
        // none.
        assertEquals(3, settings.size());

        // A second tap on the same row turns it off again, both in prefs and on the checkbox.
        tap("listen_to_share_url");
        assertFalse(prefs().shouldCheckClipboardAutomatically());
        assertFalse(((CheckBoxPreference) fragment.findPreference("listen_to_share_url")).isChecked());
        s1.unsubscribe();
        s2.unsubscribe();
    }

    @Test
    public void aPurchaseEndsUnpaidAndTheRowStaysNotPurchased() {
        start();
        List<PurchasedSignal> purchases = new ArrayList<>();
        Subscription s = PurchasedSignal.observe().subscribe(purchases::add);

        tap("disable_all_ads");
        PurchasePreference noAds = (PurchasePreference) fragment.findPreference("disable_all_ads");
        ((AlertDialog) noAds.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0).isPurchaseFailed());
        assertTrue(prefs().adsEnabled());
        // After the failure the row stays enabled, so the user can try again.
        assertTrue(noAds.isEnabled());
        assertEquals(fragment.getString(R.string.no_ads_not_purchased_summary), noAds.getSummary());
        s.unsubscribe();
    }

    @Test
    public void anOwnedItemShowsItsRowPurchased() {
        // Given before start, so the inventory query made while the screen opens reports no_ads as
        // owned.
        IabHelper.giveOwnedItem("no_ads");
        start();
        Preference noAds = fragment.findPreference("disable_all_ads");
        assertFalse(prefs().adsEnabled());
        assertFalse(noAds.isEnabled());
        assertEquals(fragment.getString(R.string.no_ads_purchased_summary), noAds.getSummary());
        // Owning no_ads leaves the full-screen ads row usable.
        assertTrue(fragment.findPreference("disable_fullscreen_ads").isEnabled());
    }
}
