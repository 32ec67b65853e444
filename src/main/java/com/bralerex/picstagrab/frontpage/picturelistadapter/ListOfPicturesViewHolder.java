/*
 * Shows one media item as a list row: it binds the row's views, sets the username, a media-type
 * icon and a favorite icon, and loads the picture asynchronously. populate has to run before
 * recycle, because the Unbinder, detector and image subscriptions that recycle releases are all
 * created in populate. Touches on the row go both to the root view and to a GestureDetector, which
 * sends confirmed single taps and double taps to the listeners the caller passes in. A double tap
 * also refreshes the favorite icon. Each image load is tracked so that recycle can cancel it when
 * the row is reused.
 */
package com.bralerex.picstagrab.frontpage.picturelistadapter;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpageViewHolder;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ListOfPicturesViewHolder extends FrontpageViewHolder<MediaModel> {
    private final View root;
    private MediaModel data;
    /**
     * Set on every populate and released in recycle, so recycle needs an earlier populate: it
     * touches pictureView and calls unbind on this field, and both are set only by populate.
     */
    private Unbinder unbinder;
    private GestureDetector detector;
    private View.OnClickListener singleTapListener;
    private View.OnClickListener doubleTapListener;
    /**
     * Holds one Subscription for each loadImage call since the last recycle, so that a late
     * response cannot write into a row that now shows another item.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    @BindView(R.id.picture_item_picture) ImageView pictureView;
    @BindView(R.id.picture_progressbar) ProgressBar progressBar;
    @BindView(R.id.picture_item_username) TextView usernameLabel;
    @BindView(R.id.type_of_media_icon) ImageView typeOfMediaIcon;
    @BindView(R.id.favorite_icon) ImageView favoriteIcon;

    public ListOfPicturesViewHolder(View view) {
        super(view);
        this.root = view;
    }

    public void populate(final MediaModel data, View.OnClickListener singleTapListener, View.OnClickListener doubleTapListener) {
        // Views are bound on every populate, not in the constructor, to match the unbind in
        // recycle. The bound fields are null between a recycle and the next populate.
        unbinder = ButterKnife.bind(this, root);

        this.data = data;
        // A new detector is made for each item, so tap timing left over from the previous item is
        // not carried over.
        detector = new GestureDetector(root.getContext(), new GestureTap());

        usernameLabel.setText(data.getUsername());

        // Slideshow is checked before video, so an item that reports both gets the slideshow icon.
        if(data.isSlideShow()) {
            typeOfMediaIcon.setImageResource(R.drawable.icon_slideshow);
        }
        else if(data.isVideo()) {
            typeOfMediaIcon.setImageResource(R.drawable.icon_video);
        }
        else {
            typeOfMediaIcon.setImageResource(R.drawable.icon_camera);
        }


        // Favorite state is looked up for the active user id, so the same media can show a
        // different icon for a different active user.
        if(FavoritePicturesManager.getManager(root.getContext()).isMediaFavorited(data.getMediaId(), PicstagrabPrefs.get(root.getContext()).getActiveUserId())) {
            favoriteIcon.setImageResource(R.drawable.icon_favorite);
        }
        else {
            favoriteIcon.setImageResource(R.drawable.icon_not_favorite);
        }

        // Sources are tried in this order: thumbnail URL, then high-res URL, then an in-memory
        // bitmap. Null and empty URLs are both skipped. A spinner left by a cancelled load goes.
        progressBar.setVisibility(View.GONE);
        String imageUrl = data.getThumbnailUrl();
        if(imageUrl != null && !imageUrl.isEmpty()) {
            loadImage(imageUrl);
        }
        else if(data.getHighResUrl() != null && !data.getHighResUrl().isEmpty()) {
            loadImage(data.getHighResUrl());
        }
        else if(data.getImage() != null) {
            pictureView.setImageBitmap(data.getImage());
        }
        else {
            Log.d("PIC", "no image available");
        }

        // Kept in fields because GestureTap reads them when a tap happens, not when it is created.
        this.singleTapListener = singleTapListener;
        this.doubleTapListener = doubleTapListener;

        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event goes to the root view's own handler and also to the detector.
                // Returning true claims every event, so the detector also receives the later up
                // and second-down events it needs to recognise a double tap.
                root.onTouchEvent(event);
                detector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void recycle() {
        // Clears the old bitmap so the previous item's picture does not appear in the reused row.
        pictureView.setImageBitmap(null);
        root.setOnTouchListener(null);
        unbinder.unbind();

        // Unsubscribing cancels pending loads, so their callbacks never touch views that unbind
        // has just cleared.
        for(Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        super.recycle();
    }

    /**
     * Shows the spinner and then subscribes to the image loader. Responses with a null bitmap are
     * dropped by the filter. Callbacks are moved to the main thread because they change views. The
     * spinner is hidden on success, on error or on completion, so an empty result still removes
     * it.
     */
    protected void loadImage(String url) {
        progressBar.setVisibility(View.VISIBLE);

        subscriptions.add(IGApiManager
                .get()
                .getImageLoaderService()
                .load(url)                          // next we want to load the actual image
                .filter(response -> response.getBitmap() != null)    // filter out any possible empty bitmaps
                .observeOn(AndroidSchedulers.mainThread())        // make sure we are going to manipulate the UI in the UI thread
                .subscribe((response -> onImageLoadComplete(response)),
                           e -> onImageLoadError(e),
                           () -> progressBar.setVisibility(View.GONE)));
    }

    private void onImageLoadComplete(ImageLoaderServiceInterface.Response response) {
        pictureView.setImageBitmap(response.getBitmap());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On a failed load the picture is cleared rather than keeping whatever bitmap was shown
     * before.
     */
    private void onImageLoadError(Throwable e) {
        pictureView.setImageBitmap(null);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * onSingleTapConfirmed fires only after the detector has ruled out a second tap, so a double
     * tap never also triggers the single-tap listener.
     */
    class GestureTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Log.i("onDoubleTap :", "" + event.getAction());

            if (doubleTapListener != null) {
                doubleTapListener.onClick(root);
                // The favorite state is read again after the listener runs, so the icon shows any
                // change the listener made. When no double-tap listener is set, the icon is left
                // as it is.
                if(FavoritePicturesManager.getManager(root.getContext()).isMediaFavorited(data.getMediaId(), PicstagrabPrefs.get(root.getContext()).getActiveUserId())) {
                    favoriteIcon.setImageResource(R.drawable.icon_favorite);
                }
                else {
                    favoriteIcon.setImageResource(R.drawable.icon_not_favorite);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.i("onSingleTap :", "" + event.getAction());
            if (singleTapListener != null) {
                singleTapListener.onClick(root);
            }
            return true;
        }
    }

    @Override
    protected String getImageUrl(int position) {
        return "";
    }
}
