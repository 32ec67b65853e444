/*
 * One page of a picture pager: it shows an image or a video frame, with a progress bar while
 * loading, and keeps the bitmap, the raw bytes and the media URL for callers to read. loadImage
 * picks a path from the URL: content URIs are decoded in place, video sources get a frame pulled
 * on an IO thread, and other URLs are downloaded as bytes and decoded on the main thread. For
 * remote sources it also builds reverse-image search URLs and, when auto search is on, fetches
 * them into result strings.
 */
package com.bralerex.picstagrab.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class PicturePage extends RelativeLayout {


    /**
     * Last bitmap shown by a load or set call; reset and a failed content read set it to null.
     */
    private Bitmap image;
    /**
     * Bytes of the last remote image download or of setImageData; content and video loads do not
     * change it.
     */
    private byte[] imageData;
    private boolean isThisAVideo;
    /**
     * Source URL of the last load or a draft's video URI; init starts it as an empty string so the
     * getter does not return null.
     */
    private String mediaUrl;
    private String googleSearchUrl;
    private String tineyeSearchUrl;
    private String googleSearchResult;
    private String tineyeSearchResult;

    @BindView(R.id.picture_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.picture_view)
    ImageView pictureView;
    private Unbinder unbinder;
    /**
     * Image and video-frame loads, kept apart from the two search subscriptions so a new image
     * load can cancel old loads without stopping searches.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Starts as an empty subscription rather than null, so the reset methods can test and
     * unsubscribe with no null check.
     */
    private Subscription googleSubscription = Subscriptions.empty();
    private Subscription tineyeSubscription = Subscriptions.empty();

    public PicturePage(Context context) {
        super(context);

        init(context);
    }

    public PicturePage(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PicturePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void setImageData(byte[] data){
        imageData = data;
    }

    private void init(Context context) {
        inflate(context, R.layout.picture_pager_content, this);
        unbinder = ButterKnife.bind(this);
        mediaUrl = "";
    }

    /**
     * Cancels loads and searches before unbinding, so no callback touches views that unbind has
     * set to null. The binding can be cleared only once, so a second reset throws.
     */
    public void reset() {
        resetSearchSubscriptions();
        resetSubscriptions();

        pictureView.setImageBitmap(null);
        imageData = null;
        image = null;

        unbinder.unbind();
    }

    public void resetSearchSubscriptions() {

        if (!googleSubscription.isUnsubscribed()) {
            googleSubscription.unsubscribe();
        }

        if (!tineyeSubscription.isUnsubscribed()) {
            tineyeSubscription.unsubscribe();
        }
    }

    private void resetSubscriptions() {

        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }

        subscriptions.clear();

    }

    public void setImageClickedListener(OnClickListener onClickListener) {
        pictureView.setOnClickListener(onClickListener);
    }

    public Drawable getDrawable() {
        return pictureView.getDrawable();
    }

    public void setImageBitmap(Bitmap bitmap) {

        progressBar.setVisibility(GONE);
        image = bitmap;
        pictureView.setImageBitmap(bitmap);
    }

    /**
     * mediaUrl changes only for a video draft; for a still draft it keeps whatever the previous
     * load set.
     */
    public void setDraft(DraftModel draftModel, Bitmap bitmap) {

        setImageBitmap(bitmap);
        isThisAVideo = draftModel.hasVideoUri();

        if (isThisAVideo) {
            mediaUrl = draftModel.getVideoUri().toString();
        }

    }

    /**
     * Grabs the frame closest to 1 microsecond into the video. Any exception is rethrown wrapped
     * in a Throwable with its message appended, the retriever is released in every case, and a
     * null frame is returned as null.
     */
    private Bitmap retrieveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();

            // The form of setDataSource that takes a header map is used so that a remote URL can
            // be read, not only a local path.
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());

            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable(
                    "Exception in retrieveVideoFrameFromVideo(String videoPath)"
                            + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Every load shows the progress bar and sets mediaUrl first. skipSearch leaves the previous
     * search URLs in place and starts no search.
     */
    protected void loadImage(String imageUrl, boolean skipSearch, boolean isVideoSource) {

        progressBar.setVisibility(VISIBLE);
        mediaUrl = imageUrl;

        // Local content URIs are decoded directly with no search. If the read fails, image is
        // cleared, but the view still loads from the URI.
        if (mediaUrl.startsWith("content://")) {

            isThisAVideo = false;

            try {
                image = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.parse(mediaUrl));
            } catch (IOException e) {
                image = null;
            }

            progressBar.setVisibility(GONE);
            pictureView.setImageURI(Uri.parse(mediaUrl));

        } else {
            imageUrl = imageUrl.replace("\\u0026", "&");
            if (!skipSearch) {
                // The TinEye query gets the URL downgraded to http, while the Google query keeps
                // it unchanged. Each is encoded, so the image URL's own query stays in it.
                String httpImageUrl = imageUrl.replace("https://", "http://");
                googleSearchUrl = "https://images.google.com/searchbyimage?site=search&image_url=" + Uri.encode(imageUrl);
                tineyeSearchUrl = "https://tineye.com/search?url=" + Uri.encode(httpImageUrl);

                // Search URLs are built even when auto search is off or the source is a video, so
                // the getters still return them.
                if (!isVideoSource && PicstagrabPrefs.get(getContext()).shouldAutoSearch()) {
                    searchGoogle();
                    searchTineye();
                }
            }

            if (isVideoSource) {

                isThisAVideo = true;

                // The frame is read off the main thread, since a remote source is read over the
                // network. On failure the progress bar stays visible and image is left unchanged.
                String videoUrl = imageUrl;
                subscriptions.add(Observable.fromCallable(() -> {
                    try {
                        return retrieveVideoFrameFromVideo(videoUrl);
                    } catch (Throwable throwable) {
                        // The callable passed to fromCallable may throw only Exception, so the
                        // Throwable is wrapped to reach the error handler.
                        throw new Exception(throwable);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(frame -> {
                            image = frame;
                            pictureView.setImageBitmap(image);
                            progressBar.setVisibility(GONE);
                        }, throwable -> Log.d("THUMB", "Failed to get thumbnail")));

            } else {

                isThisAVideo = false;

                // Cancels any earlier image or frame load, so a slow earlier response cannot
                // replace this image.
                resetSubscriptions();
                subscriptions.add(IGApiManager.get().getRawImageLoaderService().downloadImage(imageUrl).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onRawImageLoadComplete, this::onImageLoadError));
            }

        }
    }

    /**
     * Decodes at full size with 8 bits per ARGB channel and no density scaling. The bytes are kept
     * in imageData even if decoding returns null. For null data the view is cleared, but image and
     * imageData keep their old values.
     */
    private void onRawImageLoadComplete(byte[] data) {

        progressBar.setVisibility(GONE);

        if(data != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            options.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            image = bitmap;
            imageData = data;
            pictureView.setImageBitmap(bitmap);
        } else {
            pictureView.setImageBitmap(null);
        }
    }

    private void onImageLoadComplete(ImageLoaderServiceInterface.Response result) {
        image = result.getBitmap();
        pictureView.setImageBitmap(image);
    }

    /**
     * Only hides the progress bar; image, imageData and the shown picture stay as they were.
     */
    private void onImageLoadError(Throwable throwable) {
        progressBar.setVisibility(GONE);
    }

    public String getGoogleSearchUrl() {
        return googleSearchUrl;
    }

    public String getTineyeSearchUrl() {
        return tineyeSearchUrl;
    }


    private void resetGoogleSubscription() {

        if (!googleSubscription.isUnsubscribed()) {
            googleSubscription.unsubscribe();
        }
    }

    /**
     * Cancels a running Google request first, so only the newest response is stored.
     */
    private void searchGoogle() {

        resetGoogleSubscription();
        googleSubscription = IGApiManager.get().getWebservice().requestUrl(getGoogleSearchUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::googleSearchResponse, this::googleSearchError);
    }

    /**
     * A failure stores an empty string, so a null result means no search has finished yet.
     */
    private void googleSearchError(Throwable throwable) {
        googleSearchResult = "";
    }

    private void googleSearchResponse(String response) {
        googleSearchResult = response;
    }

    private void resetTineyeSubscription() {

        if (!tineyeSubscription.isUnsubscribed()) {
            tineyeSubscription.unsubscribe();
        }
    }

    private void searchTineye() {

        resetTineyeSubscription();
        tineyeSubscription = IGApiManager.get().getWebservice().requestUrl(getTineyeSearchUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::tineyeSearchResponse, this::tineyeSearchError);
    }

    private void tineyeSearchError(Throwable throwable) {
        tineyeSearchResult = "";
    }

    private void tineyeSearchResponse(String response) {
        tineyeSearchResult = response;
    }

    public String getTineyeSearchResult() {
        return tineyeSearchResult;
    }

    public String getGoogleSearchResult() {
        return googleSearchResult;
    }

    public Bitmap getImage() {
        return image;
    }

    public byte[] getImageData(){
        return imageData;
    }

    public boolean isVideo() {
        return isThisAVideo;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
