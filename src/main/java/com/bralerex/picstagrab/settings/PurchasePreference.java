/*
 * Preference that opens a confirmation dialog and hands its positive and negative button presses
 * to optional callbacks, which SettingsFragment uses to start a purchase on confirm. Each press
 * first reaches the matching callback, if one is set, and then the base dialog handling.
 */
package com.bralerex.picstagrab.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.bralerex.picstagrab.R;

/**
 * a Dialogue Preference with two buttons and two click listeners.
 * use positive button to let the user confirm his choice
 * use negative button to let the user dismiss the purchase
 *
 */
public class PurchasePreference extends DialogPreference {

    /**
     * Both callbacks are optional. While one is null, a press of that button only goes through the
     * base class handling.
     */
    private OnDialogueClickedListener negativeClickedListener;
    private OnDialogueClickedListener positiveClickedListener;

    public void setNegativeClickedListener(OnDialogueClickedListener negativeClickedListener) {
        this.negativeClickedListener = negativeClickedListener;
    }

    public void setPositiveClickedListener(OnDialogueClickedListener positiveClickedListener) {
        this.positiveClickedListener = positiveClickedListener;
    }

    public PurchasePreference(Context context, AttributeSet attrs) {
        // The style resource is passed as the third constructor argument, and the dialog always
        // shows the launcher icon.
        super(context, attrs, R.style.DialogueTheme);
        setDialogIcon(getContext().getResources().getDrawable(R.mipmap.ic_launcher));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (negativeClickedListener != null) {
                    negativeClickedListener.onClicked();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (positiveClickedListener != null) {
                    positiveClickedListener.onClicked();
                }
                break;
        }
        // This runs after the callback so the base class still records the pressed button and
        // closes the dialog. Any other button, such as neutral, reaches only this call.
        super.onClick(dialog, which);
    }

    public interface OnDialogueClickedListener {
        void onClicked();
    }
}
