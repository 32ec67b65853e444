/*
 * A pager page built on ListOfPicturesView that supplies a media endpoint and a localised screen
 * name, and adds screen tracking on selection; loading and listing the pictures happen in the base
 * class.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.content.Context;
import android.util.AttributeSet;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.picturelistadapter.ListOfPicturesView;
import com.bralerex.picstagrab.signals.TrackerSignal;

public class MyPicturesView extends ListOfPicturesView {
    public MyPicturesView(Context context) {
        super(context);
    }

    public MyPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPicturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_my_pictures);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Tracking runs after the base class has finished its own selection handling.
        TrackerSignal.trackScreen(getScreenName());
    }

    @Override
    public void onPageUnselected() {
        super.onPageUnselected();
    }

    @Override
    protected String getEndpoint() {
        // This relative path is returned to the base class, which decides how it is requested.
        return "/v1/users/self/media/recent";
    }
}
