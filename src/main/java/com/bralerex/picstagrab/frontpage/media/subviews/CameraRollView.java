/*
 * Shows one item from the device gallery in a full-size OnePicView, as a page of the front-page
 * pager. setMediaUri turns a content URI into a MediaDO and decides between video and image by
 * looking for "/video" in the path. For videos it also loads a mini thumbnail from MediaStore. It
 * adds the active user's name, or an empty name, and hands a MediaModel to the picture view. Page
 * selection and unselection are passed on to that child, and detaching from the window counts as
 * unselection.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.DO.media.MediaDO;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

public class CameraRollView  extends FrameLayout implements FrontpagePageView {

    public static final String SCREEN_NAME = "Camera Roll";
    /**
     * Created once in init and filled by setMediaUri; every page event this view gets is forwarded
     * to it.
     */
    private OnePicView onePictureView;

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public CameraRollView(Context context) {
        super(context);
        init(context);
    }

    public CameraRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraRollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this. The null check guards only the creation of the child, so
     * addView and the background colour run each time init does.
     */
    private void init(Context context) {
        if (onePictureView == null) {
            onePictureView = new OnePicView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT);

            onePictureView.setLayoutParams(layoutParams);
        }
        onePictureView.setBackgroundColor(getResources().getColor(R.color.black));
        addView(onePictureView);

        bringChildToFront(onePictureView);
    }

    public void setMediaUri(Uri contentUri) {
        MediaDO mediaDO = new MediaDO();
        Bitmap thumbnail = null;
        // A video is recognised only by this path substring; any other URI takes the image branch
        // and leaves the thumbnail null.
        if (contentUri.getPath().contains("/video")) {
            mediaDO.setVideoUri(contentUri);


            // The last path segment must be a number, optionally prefixed with "video:". For
            // example, "video:42" becomes 42, while a non-numeric segment makes parseLong throw
            // NumberFormatException.
            long videoId = Long.parseLong(contentUri.getLastPathSegment().replace("video:", ""));

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The thumbnail, if any, is kept with the media, not written into the gallery.
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                    getContext().getContentResolver(), videoId,
                    MediaStore.Video.Thumbnails.MINI_KIND, options);



        } else {
            mediaDO.setImageUri(contentUri);
        }

        // If no user is active, the name falls back to an empty string, so the MediaDO always gets
        // a non-null user name.
        UserDO userDO = PicstagrabPrefs.get(getContext()).getActiveUser();
        if (userDO != null)
            mediaDO.setUserName(userDO.getUsername());
        else
            mediaDO.setUserName("");

        MediaModel mediaModel = new MediaModel(mediaDO);
        // For images this sets a null thumbnail, because only the video branch assigns one.
        mediaModel.setImage(thumbnail);

        onePictureView.setMedia( mediaModel, null);
    }

    @Override
    public void onPagerScrolled(float positionOffset) {

    }

    @Override
    public void onPageSelected() {
        TrackerSignal.trackScreen(getScreenName());
        Log.d("CAMERA ROLL", "Camera roll page selected");

        onePictureView.onPageSelected();
    }

    @Override
    public void onPageUnselected() {
        onePictureView.onPageUnselected();
    }

    /**
     * Detaching from the window is treated like the pager moving away, so the picture view gets
     * the same onPageUnselected call in both cases.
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
