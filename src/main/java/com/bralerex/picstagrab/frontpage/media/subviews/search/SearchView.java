/*
 * Search page of the front page pager: a search box over a list that shows matching tag and user
 * results ahead of the stored favorites, plus a web view overlay for a tapped entry. Every query
 * change or submit, resume, and favorites change posts updateFavs to the main thread, which
 * filters the favorites, asks SearchResultMapper for tag and user results and installs a new
 * SearchAdapter. Taps come back through EntryClickedListener, which opens or reuses the overlay.
 * onResume and onPause must pair, as the favorites subscription is created in one and ended in the
 * other; onPageSelected and onPageUnselected likewise add and remove the back-press listener.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.bralerex.igservice.DO.search.IGSearchTagsMessage;
import com.bralerex.igservice.DO.search.IGSearchUsersMessage;
import com.bralerex.igservice.DO.search.SearchTagsDO;
import com.bralerex.igservice.DO.search.SearchUsersDO;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.datamodels.search.FavoriteEntry;
import com.bralerex.picstagrab.datamodels.search.SearchEntry;
import com.bralerex.picstagrab.datamodels.search.SearchResultMapper;
import com.bralerex.picstagrab.datamodels.search.SearchResultsModel;
import com.bralerex.picstagrab.datamodels.search.SearchTagEntry;
import com.bralerex.picstagrab.datamodels.search.SearchUserEntry;
import com.bralerex.picstagrab.frontpage.FrontpagePageView;
import com.bralerex.picstagrab.frontpage.media.subviews.IGWebView;
import com.bralerex.picstagrab.frontpage.media.subviews.search.manager.FavoriteManager;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SearchView extends FrameLayout implements FrontpagePageView {

    @BindView(R.id.search_results) RecyclerView searchResults;
    @BindView(R.id.search_term) android.widget.SearchView searchTermView;

    private EntryClickedListener entryClickedListener = new EntryClickedListener();
    private Subscription favoriteChangedSubscription;
    /**
     * Snapshot of FavoriteManager's favorites, replaced on every favorites change; updateFavs
     * reads it but never modifies it, since filtered results go into a new list.
     */
    private List<SearchEntry> favorites;
    private SearchedPicturesView picturesView;
    private IGWebView userView;

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        inflate(context, R.layout.search_view, this);
        ButterKnife.bind(this);

        favorites = FavoriteManager.getManager().getFavorites();

        searchResults.setLayoutManager(new LinearLayoutManager(context));

        // The box is expanded and focused on creation so typing can start at once.
        searchTermView.setIconifiedByDefault(false);
        searchTermView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                PicstagrabUtil.hideKeyboard(searchTermView);
                updateSearchResults();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke, so each change rebuilds the list; submit additionally
                // hides the keyboard.
                updateSearchResults();
                return true;
            }
        });
        searchTermView.requestFocus();
        searchTermView.setIconified(false);
    }

    private void updateFavs() {
        List<SearchEntry> tempFavorites = favorites;
        // An empty or absent query shows the whole favorites list unfiltered and starts no search.
        if (searchTermView.getQuery() != null && !searchTermView.getQuery().toString().isEmpty()) {
            String query = searchTermView.getQuery().toString();
            if (!query.isEmpty()) {
                tempFavorites = new ArrayList<>();
                for (SearchEntry favorite : favorites) {
                    // Every favorite must be a FavoriteEntry; any other type would fail this cast
                    // with ClassCastException.
                    FavoriteEntry favEntry = (FavoriteEntry)favorite;
                    // Matching is a case-insensitive substring test: the query Cat keeps favorites
                    // named cats and bobcat.
                    if (favEntry.getNameOrTag().toLowerCase().contains(query.toLowerCase()))
                        tempFavorites.add(favEntry);
                }
            }
            // The favorites are matched, and compared below, on the raw text.
            String typed = query;
            try {
                // The query is encoded after filtering, so the search uses the encoded form.
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available; the unencoded query is used otherwise
            }
            IGSearchUsersMessage userQuery = new IGSearchUsersMessage(new SearchUsersDO(query));
            IGSearchTagsMessage tagQuery = new IGSearchTagsMessage(new SearchTagsDO(query));

            SearchResultMapper searchResultMapper = new SearchResultMapper();
            // The mapper receives both messages keyed by name and returns the tag and user results
            // together as one model.
            SearchResultsModel searchResultsModel = searchResultMapper.call(ImmutableMap.<String, Object>builder()
                    .put("usersUrlEncoded", userQuery)
                    .put("tagsUrlEncoded", tagQuery)
                    .build());

            // the search result is only prepended when it is not already a favorite
            // If a user favorite equals the query exactly, the user results are left out so the
            // favorite is not shown twice.
            if (Iterables.tryFind(tempFavorites, entry -> entry instanceof FavoriteEntry
                    && ((FavoriteEntry) entry).isUser()
                    && ((FavoriteEntry) entry).getNameOrTag().equals(typed)).orNull() == null) {
                tempFavorites.addAll(0, searchResultsModel.getUsers());
            }

            if (Iterables.tryFind(tempFavorites, entry -> entry instanceof FavoriteEntry
                    && ((FavoriteEntry) entry).isTag()
                    && ((FavoriteEntry) entry).getNameOrTag().equals(typed)).orNull() == null) {

                // Tags are prepended after users, so the final order is tag results, then user
                // results, then matching favorites; for the query cat that reads the cat tag
                // results, the cat user results, then favorites containing cat.
                tempFavorites.addAll(0, searchResultsModel.getTags());
            }

        }

        SearchAdapter adapter = new SearchAdapter(tempFavorites, entryClickedListener);
        // A fresh adapter is built each time; passing false to swapAdapter keeps the current row
        // views for reuse instead of discarding them first.
        searchResults.swapAdapter(adapter, false);
    }

    private void updateSearchResults() {
        // Posting defers the rebuild to a later main-thread message, so calls from listeners or
        // signals never rebuild the list in the middle of their own callback.
        new Handler(Looper.getMainLooper()).post(() -> updateFavs());
    }

    /**
     * Turns a tapped entry into a type and name and shows it in the overlay web view; entries that
     * are not a tag, user or favorite, or favorites of another type, only hide the keyboard.
     */
    public class EntryClickedListener {
        public void onClick(SearchEntry item) {
            PicstagrabUtil.hideKeyboard(SearchView.this);
            // 0 = unknown, else SearchEntry.ENTRY_TYPE_TAG or ENTRY_TYPE_USER
            int favType = 0;
            String data = "";
            if (item instanceof SearchTagEntry) {
                favType = SearchEntry.ENTRY_TYPE_TAG;
                data = ((SearchTagEntry) item).getTagName();
            } else if (item instanceof SearchUserEntry) {
                favType = SearchEntry.ENTRY_TYPE_USER;
                data = ((SearchUserEntry) item).getUserName();
            } else if (item instanceof FavoriteEntry) {
                FavoriteEntry favEntry = (FavoriteEntry)item;
                favType = favEntry.getFavoriteType();
                if (favType == SearchEntry.ENTRY_TYPE_TAG)
                    data = favEntry.getNameOrTag();
                else if (favType == SearchEntry.ENTRY_TYPE_USER)
                    data = favEntry.getNameOrTag();
            }

            if (favType == SearchEntry.ENTRY_TYPE_TAG) {
                // The same web view serves tags and users; later clicks just load the new tag.
                if (userView == null) {
                    // Created on the first tap only, sized to fill this view, added last and
                    // brought to front so it covers the search box and list.
                    userView = new IGWebView(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    userView.setLayoutParams(layoutParams);
                    addView(userView);
                    bringChildToFront(userView);

                    userView.setTag(data);
                } else {
                    userView.setTag(data);
                }
            } else if (favType == SearchEntry.ENTRY_TYPE_USER) {
                if (userView == null) {
                    userView = new IGWebView(getContext());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    userView.setLayoutParams(layoutParams);
                    addView(userView);
                    bringChildToFront(userView);

                    // Users go through setUsername and tags through setTag, on the same IGWebView
                    // instance.
                    userView.setUsername(data);
                } else {
                    userView.setUsername(data);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return getContext().getString(R.string.frontpage_page_title_search);
    }

    @Override
    public void onResume() {
        updateSearchResults();
        // The list is refreshed before subscribing, so a change made while paused is shown at
        // once; later favorites changes reload the snapshot and refresh again on the main thread.
        favoriteChangedSubscription = DataChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(DataChangedSignal::didFavoritesChange)
                .subscribe(signal -> favoritesChanged(signal));
    }

    private void favoritesChanged(DataChangedSignal signal) {
        favorites = FavoriteManager.getManager().getFavorites();
        updateSearchResults();
    }

    @Override
    public void onPause() {
        // Requires a prior onResume, which is where the subscription is set.
        if (!favoriteChangedSubscription.isUnsubscribed()) {
            favoriteChangedSubscription.unsubscribe();
        }
    }

    @Override
    public void onPageSelected() {
        NavigationControlSignal.addBackPressedListener(backPressedListener);
        if (picturesView != null) { picturesView.onPageSelected(); }
        TrackerSignal.trackScreen(getScreenName());
    }

    @Override
    public void onPageUnselected() {
        if (picturesView != null) { picturesView.onPageUnselected(); }
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unselecting on detach removes the back-press listener even when the page is torn down
        // while still selected.
        onPageUnselected();
    }

    @Override
    public void onPagerScrolled(float positionOffset) {

    }

    /**
     * Handles back in layers: a pictures view is closed first, then the web view steps back
     * through its history, and only once it has none left is it removed; true means one of these
     * acted, false that nothing here was open.
     */
    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            if (picturesView != null && indexOfChild(picturesView) >= 0) {
                picturesView.onPageUnselected();
                removeView(picturesView);
                picturesView = null;
                return true;
            }
            // A hidden web view does not consume back presses.
            if (userView != null && indexOfChild(userView) >= 0 && userView.getVisibility() == View.VISIBLE) {
                if (userView.canGoBack()) {
                    userView.goBack();
                } else {
                    // Dropping the reference lets the next tap create a fresh overlay.
                    removeView(userView);
                    userView = null;
                }
                return true;
            }
            return false;
        }
    };
}
