/*
 * Shows a three-column grid of media fetched from the endpoint a subclass supplies. onPageSelected
 * requests the first page unless the endpoint is empty or already loaded; that response replaces
 * the list and the adapter. Scrolling near the end calls LoadMoreListener, which fetches nextUrl
 * and appends to the same list. A tap opens a full-size OnePicView over the grid, which the back
 * listener closes while the page is selected, and a double tap toggles the item as a favorite for
 * the active user. The loading flag, nextUrl and the shared data list tie these paths together.
 */
package com.bralerex.picstagrab.frontpage.picturelistadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.igservice.DO.media.MediaDO;
import com.bralerex.igservice.DO.messages.IGMediaMessage;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public abstract class ListOfPicturesView extends RelativeLayout implements FrontpagePageView {

    private ListOfPicturesAdapter adapter;
    private List<MediaModel> data = new ArrayList<>();
    /**
     * Holds the first-page request; starting from an empty subscription lets the isUnsubscribed
     * checks run without a null check.
     */
    private Subscription selfSubscription = Subscriptions.empty();

    private Subscription moreMediaSubscription = Subscriptions.empty();

    /**
     * Pagination link for the next page; empty means no further page, and loadMore then requests
     * nothing.
     */
    private String nextUrl = "";

    @BindView(R.id.picture_list)
    RecyclerView listOfPicturesView;

    @BindView(R.id.picturelist_progressbar)
    ProgressBar progressbar;

    @BindView(R.id.subcontent_container)
    ViewGroup contentContainer;

    private OnePicView onePictureView;
    /**
     * Set by the scroll listener when it triggers a load-more, and cleared by the completion and
     * error callbacks, so one page is requested at a time.
     */
    private boolean loading;


    public ListOfPicturesView(Context context) {
        super(context);
        init(context);
    }

    public ListOfPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListOfPicturesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onResume() {
        // Builds an adapter only when none exists; init normally creates one already.
        if (adapter == null) {
            adapter = new ListOfPicturesAdapter(data, myClickListener);
            listOfPicturesView.setAdapter(adapter);
        }
    }

    private void onMoreMediaResponse(IGMediaMessage next) {
        MediaDO[] medias = next.getMedia();
        Log.d("MEDIA", "Got " + medias.length + " pieces of media in loadmore");

        for (int i=0; i< medias.length; i++) {
            MediaModel m = new MediaModel(medias[i]);
            // Appends to the list the current adapter was built with, so notifyDataSetChanged
            // shows the new items at the end of the grid.
            data.add(m);
        }

        adapter.notifyDataSetChanged();

        // Reset before reading the pagination, so a last page without a next_url stops further
        // loading.
        nextUrl = "";
        if (next.getPagination() != null) {
            if (next.getPagination().getNext_url() != null) {
                nextUrl = next.getPagination().getNext_url();
            }
        }
    }

    private void onMediaResponse(IGMediaMessage message) {
        MediaDO[] medias = message.getMedia();
        Log.d("MEDIA", "Got " + medias.length + " pieces of media");

        // A new list needs a new adapter, because the old adapter still holds the old list;
        // swapAdapter with false keeps the existing item views for reuse.
        data = new ArrayList<>();

        for (int i=0; i< medias.length; i++) {
            MediaModel m = new MediaModel(medias[i]);
            data.add(m);
        }

        nextUrl = "";
        if (message.getPagination() != null) {
            if (message.getPagination().getNext_url() != null) {
                nextUrl = message.getPagination().getNext_url();
            }
        }

        adapter = new ListOfPicturesAdapter(data, myClickListener);

        listOfPicturesView.swapAdapter(adapter, false);

    }

    /**
     * Lets a subclass show a list it already has; clearing nextUrl keeps scrolling from fetching
     * more pages for it.
     */
    protected void setData(List<MediaModel> data) {
        this.data = data;
        nextUrl = "";
        adapter = new ListOfPicturesAdapter(this.data, myClickListener);
        listOfPicturesView.swapAdapter(adapter, false);
    }

    /**
     * Endpoint of the last first-page load that completed; onPageSelected skips the request while
     * the endpoint still equals it.
     */
    private String loadedMediaUrl = "";

    private void onMediaError(Throwable e) {
        // Cleared on error, so the next selection of the page retries the request.
        loadedMediaUrl = "";
        Log.e("MEDIA", "Got media error " + e.getLocalizedMessage());
        if (!selfSubscription.isUnsubscribed()) selfSubscription.unsubscribe();
        loading = false;
        progressbar.setVisibility(GONE);
        Snackbar.make(this, R.string.ig_network_fail_message, Snackbar.LENGTH_LONG).show();
    }

    private void onMediaComplete() {
        // Recorded only on completion, so a request cut short by unselecting the page is made
        // again next time.
        loadedMediaUrl = getEndpoint();
        Log.d("MEDIA", "Media complete ");
        if (!selfSubscription.isUnsubscribed()) selfSubscription.unsubscribe();
        loading = false;
        progressbar.setVisibility(GONE);
    }

    private void onMoreMediaError(Throwable e) {
        Log.d("MEDIA", "Got More media error " + e.getLocalizedMessage());
        if (!moreMediaSubscription.isUnsubscribed()) moreMediaSubscription.unsubscribe();
        loading = false;
        progressbar.setVisibility(GONE);
        Snackbar.make(this, R.string.ig_network_fail_message, Snackbar.LENGTH_LONG).show();
    }

    private void onMoreMediaComplete() {
        Log.d("MEDIA", "More Media complete ");
        if (!moreMediaSubscription.isUnsubscribed()) moreMediaSubscription.unsubscribe();
        loading = false;
        progressbar.setVisibility(GONE);
    }

    private void init(Context context) {
        inflate(context, R.layout.picture_list_view, this);
        ButterKnife.bind(this);
        // Three columns, scrolling vertically, not reversed.
        listOfPicturesView.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
        listOfPicturesView.setHasFixedSize(true);

        contentContainer.setVisibility(GONE);
        data = new ArrayList<>();
        adapter = new ListOfPicturesAdapter(data, myClickListener);
        listOfPicturesView.setAdapter(adapter);

        listOfPicturesView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // How many items from the end a load-more starts: with 30 items and the last visible
            // at position 20, 30 <= 30 triggers it; at position 19, 30 <= 29 does not.
            private int visibleThreshold = 10;
            private int totalItemCount;
            private int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!loading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadMore();
                    }
                    // Responses are observed on the main thread, so none of their callbacks can
                    // clear the flag before this line runs; further scroll events are then ignored
                    // until the request ends.
                    loading = true;
                }
            }
        });

    }

    /**
     * Field initializers run after the superclass constructor and before init, so init sees both
     * listeners as non-null.
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener();
    private ClickListener myClickListener = new ClickListener();

    public class ClickListener {

        public void onClick(final MediaModel m) {
            progressbar.setVisibility(View.VISIBLE);
            Log.d("onepic", "load 1");
            // Posting defers the work to a later turn of the main loop, after the progress bar has
            // been shown.
            contentContainer.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("onepic", "load 2");
                    contentContainer.setVisibility(View.VISIBLE);
                    // A picture view is created only when none is open; setMedia is posted once
                    // more so it runs after the new view has been added to the container.
                    if (onePictureView == null) {
                        onePictureView = new OnePicView(getContext());
                        FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        onePictureView.setLayoutParams(flparams);
                        contentContainer.addView(onePictureView);
                        progressbar.setVisibility(View.GONE);
                        Log.d("onepic", "load 3");
                        contentContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("onepic", "load 4");
                                onePictureView.setMedia(m, null);
                                onePictureView.setBackgroundColor(getResources().getColor(R.color.black));
                                onePictureView.onPageSelected();
                                Log.d("onepic", "load 5");
                            }
                        });
                    }
                }
            });
        }

        public void onDoubleTap(MediaModel model) {
            // Favorites are keyed by media id and active user id, so each double tap flips the
            // current state for that user.
            if (FavoritePicturesManager.getManager(ListOfPicturesView.this.getContext()).isMediaFavorited(
                    model.getMediaId(), PicstagrabPrefs.get(ListOfPicturesView.this.getContext()).getActiveUserId()
            )) {
                FavoritePicturesManager.getManager(ListOfPicturesView.this.getContext()).removeFavorite(
                        model.getMediaId(),
                        PicstagrabPrefs.get(ListOfPicturesView.this.getContext()).getActiveUserId()
                );
            } else {
                FavoritePicturesManager.getManager(ListOfPicturesView.this.getContext()).addFavoriteMedia(
                        PicstagrabPrefs.get(getContext()).getActiveUserId(),
                        model
                );

            }
        }
    }

    public class LoadMoreListener {
        public void loadMore() {
            if (nextUrl != null && !nextUrl.isEmpty()) {
                Log.d("LOADMORE", "Should load more data from url " + nextUrl);
                progressbar.setVisibility(View.VISIBLE);
                // Callbacks are moved to the main thread because they change the list, the adapter
                // and the views.
                moreMediaSubscription = IGApiManager.get().getMediaService().requestMoreData(nextUrl)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(next -> onMoreMediaResponse(next),
                                error -> onMoreMediaError(error),
                                () -> onMoreMediaComplete());
            }
        }
    }
    @Override
    public void onPageSelected() {
        Log.d("LIST", "page selected");
        // Drops any pending first-page request, so a late response cannot overwrite what this
        // selection loads.
        if (!selfSubscription.isUnsubscribed()) selfSubscription.unsubscribe();
        if (getEndpoint().isEmpty() || getEndpoint().equals(loadedMediaUrl)) {
            progressbar.setVisibility(GONE);
        } else {
            progressbar.setVisibility(VISIBLE);
            selfSubscription = IGApiManager.get().getMediaService()
                    .requestMediaList(getEndpoint())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(message -> onMediaResponse(message),
                            error -> onMediaError(error),
                            () -> onMediaComplete());
        }

        // The back listener is registered only while the page is selected and removed in
        // onPageUnselected.
        NavigationControlSignal.addBackPressedListener(backPressedListener);
        if (onePictureView != null) onePictureView.onPageSelected();
    }

    /**
     * Endpoint for the first page; an empty string means nothing is requested.
     */
    protected abstract String getEndpoint();

    @Override
    public void onPageUnselected() {
        if (onePictureView != null) onePictureView.onPageUnselected();
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            // Returns false, letting other listeners handle back, unless a picture view is open
            // and still in the container.
            if (onePictureView == null || contentContainer.getVisibility() != VISIBLE || contentContainer.indexOfChild(onePictureView) < 0) return false;

            onePictureView.onPageUnselected();
            contentContainer.removeView(onePictureView);
            // The media is cleared before the reference is dropped, and a later tap creates a
            // fresh view.
            onePictureView.setMedia(null, null);
            contentContainer.setVisibility(GONE);
            onePictureView = null;
            return true;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Also unregisters the back listener when the view leaves the window without being
        // unselected.
        onPageUnselected();
    }

    /**
     * Required by FrontpagePageView; this view does nothing on pause or on pager scroll.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onPagerScrolled(float offset) {

    }
}
