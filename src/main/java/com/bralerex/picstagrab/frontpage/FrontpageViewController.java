/*
 * Builds the front page screen and coordinates its pager with external navigation requests.
 * createView inflates the layout, binds the pager and tab strip, and installs a
 * FrontpagePagerAdapter that receives page changes through the tabs. While the screen is resumed,
 * two subscriptions to NavigationControlSignal switch to the media page and drive its MediaView to
 * the search page or a shared item. Subscriptions are made in createView and onResume and dropped
 * in onPause; the listen methods guard against subscribing twice when both run.
 */
package com.bralerex.picstagrab.frontpage;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.base.ContentViewController;
import com.bralerex.picstagrab.frontpage.media.MediaView;
import com.bralerex.picstagrab.signals.NavigationControlSignal;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Controller for the main content screens.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FrontpageViewController implements ContentViewController {

    @BindView(R.id.frontpage_pager)
    ViewPager pager;

    @BindView(R.id.frontpage_tabs)
    PagerSlidingTabStrip tabs;

    private FrontpagePagerAdapter adapter;

    private View rootView;

    private Subscription goToSearchSubscription = null;
    private Subscription showShareUrlSubscription = null;

    /**
     * Set when the user starts dragging the pager and cleared when a page becomes selected.
     */
    private boolean dragging = false;

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(R.layout.frontpage, container, false);
        // Must run before the adapter is built, because the adapter constructor reads the pager's
        // context.
        ButterKnife.bind(this, rootView);
        adapter = new FrontpagePagerAdapter(pager);
        pager.setAdapter(adapter);
        // With at most four pages this keeps nearly every page attached, matching the adapter's
        // choice to hold all page views alive.
        pager.setOffscreenPageLimit(2);
        tabs.setIndicatorColorResource(R.color.white);
        // Set before setViewPager so the tab strip relays page changes to the adapter from the
        // start.
        tabs.setOnPageChangeListener(adapter);
        tabs.setViewPager(pager);

        setupAnalyticsForPager();
        listenToGoToSearchSignal();
        listenToShowShareUrlSignal();
        return rootView;
    }

    private void setupAnalyticsForPager() {
        // A second listener on the pager itself, separate from the adapter listener held by the
        // tab strip.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }
            @Override
            public void onPageSelected(final int position) {
                Log.d("GAv4", "Selected");
                if (dragging) {
                    dragging = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Log.d("GAv4", "Dragging");
                    dragging = true;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The adapter resumes every page, not just the visible one.
        adapter.onResume();
        listenToGoToSearchSignal();
        listenToShowShareUrlSignal();
    }

    // -- Go to search handling -- //
    private void goToSearch(final NavigationControlSignal signal) {
        pager.setCurrentItem(0);
        MediaView mediaView = adapter.getMediaView();
        mediaView.popToRoot();
        mediaView.showSearchPage();
    }

    private void stopListeningToGoToSearchSignal() {
        if (!goToSearchSubscription.isUnsubscribed()) {
            // Nulling after unsubscribing lets the listen method create a new subscription on the
            // next resume.
            goToSearchSubscription.unsubscribe();
            goToSearchSubscription = null;
        }
    }

    private void listenToGoToSearchSignal() {
        // Skips creating a second subscription when createView and onResume both call this in one
        // start-up.
        if (goToSearchSubscription == null || goToSearchSubscription.isUnsubscribed()) {
            goToSearchSubscription = NavigationControlSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(NavigationControlSignal::isGoToSearch)
                .subscribe(this::goToSearch);
        }
    }

    // -- Show share handling -- //
    private void showShareView(final NavigationControlSignal signal) {
        pager.setCurrentItem(0);
        MediaView mediaView = adapter.getMediaView();
        if (!signal.shouldNotPopToRoot()) {
            mediaView.popToRoot();
        }
        if (signal.getShareData() != null) {
            mediaView.showPicViewWithShareData(signal.getShareUrl(), signal.getShareData());
        } else {
            mediaView.showShareUrlViewWithUrl(signal.getShareUrl());
        }
    }

    private void stopListeningToShowShareUrlSignal() {
        if (!showShareUrlSubscription.isUnsubscribed()) {
            // Nulling after unsubscribing lets the listen method create a new subscription on the
            // next resume.
            showShareUrlSubscription.unsubscribe();
            showShareUrlSubscription = null;
        }
    }

    private void listenToShowShareUrlSignal() {
        if (showShareUrlSubscription == null || showShareUrlSubscription.isUnsubscribed()) {
            showShareUrlSubscription = NavigationControlSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(NavigationControlSignal::isShowShareView)
                .subscribe(this::showShareView);
        }
    }

    @Override
    public void onPause() {
        // Pauses the pages first, then unsubscribes so no navigation signal runs while the screen
        // is paused.
        adapter.onPause();
        stopListeningToGoToSearchSignal();
        stopListeningToShowShareUrlSignal();
    }
}
