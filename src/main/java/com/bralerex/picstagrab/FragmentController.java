/*
 * onResume subscribes to the navigation signals and routes each kind to a handler. Zoom and login
 * screens are stacked with show, menu screens go through showMenuScreen, and web pages leave the
 * app. onPause ends those subscriptions, so the two calls must come in pairs. A back-stack
 * listener, registered between the two calls, publishes the front-page signal whenever the stack
 * empties. Every screen change goes through the one FragmentManager given at construction.
 */
package com.bralerex.picstagrab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralerex.picstagrab.about.AboutFragment;
import com.bralerex.picstagrab.acknowledgements.AcknowledgementsFragment;
import com.bralerex.picstagrab.picture.ZoomOnMediaFragment;
import com.bralerex.picstagrab.signals.BaseFragmentContentSignal;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.users.AccountsFragment;
import com.bralerex.picstagrab.users.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows the screens that the navigation signals ask for over the front page: each one hides the
 * screen below it and goes on the back stack, so back returns to it. The menu's screens replace
 * each other; the front page is the bottom of the stack.
 */
public class FragmentController implements SimpleController {

    private static final String LOG_TAG = "FragmentController";

    private final FragmentManager fragmentManager;
    /**
     * Filled only in onResume and emptied in onPause, so no handler stays subscribed while the
     * activity is paused.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Kept in a field because removal needs the same listener object. Writing
     * this::publishFrontPage again would create a new object, and removing that would leave the
     * first one registered.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::publishFrontPage;

    public FragmentController(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onResume() {
        // Every handler below changes fragments. observeOn moves them to the main thread, whatever
        // thread sent the signal.
        Observable<NavigationControlSignal> observable = NavigationControlSignal.observe()
                .observeOn(AndroidSchedulers.mainThread());
        // Each filter is its own subscription to the same stream, and a signal matching none of
        // them is dropped.
        subscriptions.add(observable.filter(NavigationControlSignal::isBaseContent)
                .subscribe(signal -> showBaseContent(signal.getTargetContent())));
        subscriptions.add(observable.filter(NavigationControlSignal::isAccounts)
                .subscribe(signal -> showMenuScreen(AccountsFragment.newInstance())));
        subscriptions.add(observable.filter(NavigationControlSignal::isLoginPage)
                .subscribe(signal -> show(new LoginFragment())));
        subscriptions.add(observable.filter(NavigationControlSignal::isShowMedia)
                .subscribe(signal -> show(ZoomOnMediaFragment.newInstance(signal.getMediaModel()))));
        subscriptions.add(observable.filter(NavigationControlSignal::isShowWebView)
                .subscribe(this::openWebPage));
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        // Called once here as well, because the listener fires only on changes and the stack may
        // already be empty on resume.
        publishFrontPage();
    }

    /** The menu marks Media again once the front page shows. */
    private void publishFrontPage() {
        // An empty back stack means only the front page is shown.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            BaseFragmentContentSignal.frontPage();
        }
    }

    @Override
    public void onPause() {
        // Without clearing the list, the next onResume would add to ended subscriptions and
        // unsubscribe them again.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    private void showBaseContent(BaseFragmentContentSignal.Content content) {
        // Any content other than ABOUT or ACKNOWLEDGEMENTS, such as the media front page, just
        // returns to the front page.
        switch (content) {
            case ABOUT:
                showMenuScreen(AboutFragment.newInstance());
                break;
            case ACKNOWLEDGEMENTS:
                showMenuScreen(AcknowledgementsFragment.newInstance());
                break;
            default:
                popToFrontPage();
        }
    }

    private void popToFrontPage() {
        // A null name with INCLUSIVE pops every entry. Immediate, so the stack is already empty
        // before the next transaction is begun.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showMenuScreen(Fragment fragment) {
        // Popping first makes menu screens replace each other. Accounts followed by About leaves
        // one entry, About, and back then goes straight to the front page.
        popToFrontPage();
        show(fragment);
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The hides are part of the same back-stack transaction, so back both removes the new
        // screen and shows the hidden ones again.
        for (Fragment shown : fragmentManager.getFragments()) {
            if (!shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        transaction.add(R.id.activity_main_content_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * No screen of the app shows web pages: the page opens in the browser.
     */
    private void openWebPage(NavigationControlSignal signal) {
        try {
            // The intent is started through the first fragment the manager holds, so at least one
            // must be attached.
            fragmentManager.getFragments().get(0).startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(signal.getWebViewUrl())));
        } catch (ActivityNotFoundException e) {
            // On a device with no app for the URL, the signal is only logged.
            Log.d(LOG_TAG, "No app shows " + signal.getWebViewUrl());
        }
    }
}
