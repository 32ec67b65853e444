/*
 * Shows the media behind a shared post URL in a full-size OnePicView. setShareData parses the JSON
 * delivered from the web view into a PostPageDO, sets the share URL as the media link and displays
 * the result. If parsing gives no post or no media, it navigates back and shows a warning
 * snackbar. Page selection, unselection and window detach are forwarded to the picture view.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.igservice.DO.shareurl.PostPageDO;
import com.bralerex.igservice.DO.shareurl.ShareMediaDO;
import com.bralerex.igservice.JsonHelper;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

/**
 * View with one picture to show media from shared url
 */
public class ShareUrlView extends FrameLayout implements FrontpagePageView {

    public static final String SCREEN_NAME = "ShareUrl";
    private OnePicView onePictureView;
    /**
     * Holds the latest JSON input during parsing. It is reset to "" after a successful display and
     * left as it is when parsing fails.
     */
    private String jsonInput = "";

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public ShareUrlView(Context context) {
        super(context);
        init(context);
    }

    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareUrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The null check guards only the creation of the child, so addView runs on every call to init.
     */
    private void init(Context context) {
        if (onePictureView == null) {
            onePictureView = new OnePicView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            onePictureView.setLayoutParams(layoutParams);
        }
        onePictureView.setBackgroundColor(getResources().getColor(R.color.black));
        addView(onePictureView);

        bringChildToFront(onePictureView);
    }

    public void setShareData(String shareUrl, String jsonInput) {

        // The progress bar is shown before parsing starts.
        onePictureView.showProgBar();
        this.jsonInput = jsonInput;
        PostPageDO postPageDO = JsonHelper.parse(this.jsonInput, PostPageDO.class);
        // A null post or null media falls through to the failure path below.
        if (postPageDO != null) {
            ShareMediaDO shareMediaDO = postPageDO.getMedia();
            if (shareMediaDO != null) {
                // The share URL becomes the media's link before the model is built.
                shareMediaDO.setLink(shareUrl);
                onePictureView.setMedia(new MediaModel(shareMediaDO), null);
                this.jsonInput = "";
                return;
            }
        }

        // On failure the page navigates back first, and then a long snackbar is shown, anchored to
        // this view.
        NavigationControlSignal.back();

        Snackbar.make(this, R.string.invalid_share_url_warning, Snackbar.LENGTH_LONG)
                .show();

    }

    @Override
    public void onPagerScrolled(float positionOffset) {

    }

    @Override
    public void onPageSelected() {
        TrackerSignal.trackScreen(getScreenName());
        onePictureView.onPageSelected();
    }

    @Override
    public void onPageUnselected() {
        onePictureView.onPageUnselected();
    }

    /**
     * Detaching from the window is treated as unselection, so the picture view gets the same call
     * as when the pager moves away.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPageUnselected();
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }
}
