/*
 * Shows the active user's favorite pictures in the picture list and keeps that list current. While
 * the view is resumed, it listens on the main thread for favorites-changed signals and reloads
 * from FavoritePicturesManager. Each time the page is selected it also reloads and reports the
 * screen to tracking. Both reload paths call setData and then add or remove a centered text
 * notice, depending on whether the list is empty. onResume and onPause must run in pairs around
 * the subscription, and unselecting or detaching the page drops the notice.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.frontpage.picturelistadapter.ListOfPicturesView;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows the favorite pictures kept by the FavoritePicturesManager
 */
public class FavoritePicturesView extends ListOfPicturesView {

    /**
     * Centered notice shown while there are no favorites; null means it is not attached, so
     * addPlaceholderIfNeeded adds at most one.
     */
    private TextView placeholderView;
    /**
     * Assigned in onResume and read in onPause, so onResume must have run before onPause.
     */
    private Subscription favoriteChangedSubscription;
    /**
     * Last list fetched from the manager; addPlaceholderIfNeeded reads its size, so this must be
     * assigned before that call.
     */
    private List<MediaModel> favorites;

    public FavoritePicturesView(Context context) {
        super(context);
    }

    public FavoritePicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritePicturesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_favorites);
    }

    @Override
    protected String getEndpoint() {
        // The list is filled from the manager through setData, so no endpoint is given.
        return "";
    }

    @Override
    public void onResume() {
        // The manager sends this signal after it loads its file on its own thread, and observeOn
        // moves the handling to the main thread before the view is touched; the filter passes only
        // favorites changes.
        favoriteChangedSubscription = DataChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(DataChangedSignal::didFavoritePicturesChange)
                .subscribe(this::favoritesChanged);
    }

    /**
     * Fetches favorites for the active user id; the manager narrows the list to that user only
     * when favorites are separated by user.
     */
    private void favoritesChanged(DataChangedSignal signal) {
        favorites = FavoritePicturesManager
                .getManager(getContext())
                .getFavorites(PicstagrabPrefs.get(getContext()).getActiveUserId());

        setData(favorites);
        addPlaceholderIfNeeded();
    }

    /**
     * Example: an empty list with no notice adds one; a later list of 3 removes it and clears the
     * field, so the next empty list builds a new one.
     */
    private void addPlaceholderIfNeeded() {
        if (favorites.size() == 0) {
            if (placeholderView == null) {
                placeholderView = new TextView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                placeholderView.setLayoutParams(params);
                placeholderView.setGravity(Gravity.CENTER);
                placeholderView.setText(R.string.favorite_view_fallback_text);
                addView(placeholderView);
            }
        } else {
            if (placeholderView != null) {
                removeView(placeholderView);
                placeholderView = null;
            }
        }
    }
    @Override
    public void onPause() {
        // Only a subscription that is still active is ended.
        if (!favoriteChangedSubscription.isUnsubscribed()) {
            favoriteChangedSubscription.unsubscribe();
        }
    }

    @Override
    public void onPagerScrolled(float position) {}

    @Override
    public void onPageSelected() {
        // Reloads on every selection, so changes made while the page was hidden or not subscribed
        // show up.
        super.onPageSelected();

        // Get the latest
        favorites = FavoritePicturesManager
                .getManager(getContext())
                .getFavorites(PicstagrabPrefs.get(getContext()).getActiveUserId());
        setData(favorites);
        addPlaceholderIfNeeded();
        TrackerSignal.trackScreen(getScreenName());
    }

    @Override
    public void onPageUnselected() {
        // The notice is removed and cleared so the next selection decides afresh whether it is
        // needed.
        super.onPageUnselected();
        if (placeholderView != null) {
            removeView(placeholderView);
            placeholderView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching runs the same cleanup as unselecting, so no notice is kept on a detached view.
        onPageUnselected();
    }
}
