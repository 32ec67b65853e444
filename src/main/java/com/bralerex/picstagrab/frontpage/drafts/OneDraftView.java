/*
 * Shows one saved draft full-size by copying its user name, links, image, optional video and
 * original caption into a MediaDO. That MediaDO is wrapped in a MediaModel and passed, together
 * with the draft, to an OnePicView that fills this frame on black. Page selection and unselection
 * are forwarded to the OnePicView. Detaching from the window also counts as unselection, so
 * removing this view from its parent stops the picture view as well.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralerex.igservice.DO.media.MediaDO;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.signals.TrackerSignal;

public class OneDraftView extends FrameLayout implements FrontpagePageView {

    public static final String SCREEN_NAME = "One Draft";

    private OnePicView onePictureView;

    public OneDraftView(Context context) {
        super(context);
        init(context);
    }

    public OneDraftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OneDraftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // init runs from every constructor; the null check keeps a single picture view even if it
        // ran twice.
        if (onePictureView == null) {
            onePictureView = new OnePicView(context);

            onePictureView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        onePictureView.setBackgroundColor(getResources().getColor(R.color.black));

        addView(onePictureView);
        bringChildToFront(onePictureView);
    }

    public void setDraft(DraftModel draftModel) {
        MediaDO mediaDO = new MediaDO();
        mediaDO.setUserName(draftModel.getUsername());
        mediaDO.setImageUri(draftModel.getImageUri());
        mediaDO.setMediaLink(draftModel.getMediaLink());
        mediaDO.setMediaId(draftModel.getMediaId());
        // Uri.EMPTY marks a draft with no video; the video URI is then left unset and only the
        // still image is shown.
        if (draftModel.getVideoUri().equals(Uri.EMPTY) == false) {
            mediaDO.setVideoUri(draftModel.getVideoUri());
        }
        // The media caption is the draft's original caption, not any caption chosen for reposting.
        mediaDO.setCaption(draftModel.getOriginalCaption());
        onePictureView.setMedia(new MediaModel(mediaDO), draftModel);
    }

    @Override
    public void onPagerScrolled(float f) {
    }

    @Override
    public void onPageSelected() {
        TrackerSignal.trackScreen(getScreenName());
        Log.d("DRAFT", "Selected draft");
        onePictureView.onPageSelected();
    }

    @Override
    public void onPageUnselected() {
        onePictureView.onPageUnselected();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs when, for example, DraftsView removes this view on back press, so the picture view
        // gets the same cleanup as a normal page change.
        onPageUnselected();
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
