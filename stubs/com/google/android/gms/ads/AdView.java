package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN for Google Mobile Ads' banner, which is not served here: it stays empty until an ad is
 * loaded, then shows a plain placeholder banner. It fetches nothing.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is requested here, unlike the real AdView.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
