/*
 * Puts a new SettingsFragment in place of the content with the platform fragment manager, and
 * keeps it in a field. Activity results, such as those of a store purchase dialog, go to that
 * fragment first.
 */
package com.bralerex.picstagrab.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the settings and hands the store's activity results to them.
 */
public class SettingsActivity extends AppCompatActivity {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsFragment = new SettingsFragment();
        // replace, so the content holds only this fragment even when onCreate runs again after the
        // activity is recreated.
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment returns true when it handled the result. Any other result gets the default
        // handling.
        if (!settingsFragment.purchaseDialogueFinished(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
