/*
 * Shows recently viewed pictures when its page is selected. If the remember-recent preference is
 * on, it takes the manager's list, newest first, and passes it to setData. Otherwise it shows a
 * centered notice that recents are off. The view has no signal subscription, so the list refreshes
 * only on selection.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.recent;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.picturelistadapter.ListOfPicturesView;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.List;

public class RecentView extends ListOfPicturesView {

    private TextView placeholderView;

    public RecentView(Context context) {
        super(context);
    }

    public RecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_recently_viewed);
    }

    @Override
    protected String getEndpoint() {
        return "";
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        TrackerSignal.trackScreen(getScreenName());

        // The preference is read at every selection, so a change in settings shows the next time
        // the page is selected.
        boolean storeRecent = PicstagrabPrefs.get(getContext()).shouldRememberRecent();
        if (storeRecent) {
            // A notice from when recents were off goes.
            if (placeholderView != null) {
                // The field is cleared so that turning recents off later builds a new notice.
                removeView(placeholderView);
                placeholderView = null;
            }
            // The manager returns copies of the media, sorted with the newest view first.
            List<MediaModel> recentMedia = RecentPicturesManager.getManager(getContext()).getRecentMedia();
            setData(recentMedia);
        } else {
            // Show a text to let the user know about the no recent setting.
            if (placeholderView == null) {
                // Built once; later selections while recents stay off reuse the attached notice.
                placeholderView = new TextView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                placeholderView.setLayoutParams(params);
                placeholderView.setGravity(Gravity.CENTER);
                placeholderView.setText(R.string.recent_not_enabled_text);
                addView(placeholderView);
            }
        }
        Log.d("RECENT", "recent page selected");
    }
}
