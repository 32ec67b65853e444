/*
 * A front-page pager page with no content of its own. Its only behaviour is reporting a screen
 * view to TrackerSignal when selected, using the localised favourite-users page title as the
 * screen name; the lifecycle and scroll callbacks do nothing.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.signals.TrackerSignal;

public class MyLikesView  extends FrameLayout implements FrontpagePageView {

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public MyLikesView(Context context) {
        super(context);
    }

    public MyLikesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLikesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPagerScrolled(float positionOffset) {

    }

    @Override
    public void onPageSelected() {
        TrackerSignal.trackScreen(getScreenName());
    }

    @Override
    public void onPageUnselected() {

    }

    @Override
    public String getScreenName() {
        // The screen name is read from resources, so the tracked name follows the app's current
        // locale.
        return getContext().getString(R.string.frontpage_page_title_favorite_users);
    }
}
