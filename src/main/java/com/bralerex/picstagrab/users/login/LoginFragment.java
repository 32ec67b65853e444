/*
 * Signs a user in through Instagram's authorize page shown in a WebView, asking for the token flow
 * (response_type=token). The WebView's client watches each navigation, and once the page is sent
 * to the redirect URI with "#access_token=" in it, it takes the token and cancels that load.
 * signIn makes the token current, requests the user it belongs to, and on success stores that user
 * with its token, makes it active, raises the logged-in and selected signals and navigates back.
 * On failure it puts the earlier token back and shows a Snackbar. One Subscription field is shared
 * by signIn and onDestroyView, so a pending request is dropped when the view goes.
 */
package com.bralerex.picstagrab.users.login;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.utils.PicstagrabServicePrefs;
import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.signals.UserSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Signs a user in with Instagram's token flow: the authorize page in a WebView sends the browser
 * to the redirect URI with the access token in its fragment. The user of that token is then
 * fetched, stored and made active.
 */
public class LoginFragment extends Fragment {

    /**
     * The app's registration with Instagram; its client id is not part of this source.
     */
    static final String CLIENT_ID = "";
    static final String REDIRECT_URI = "picstagrab://auth";
    private static final String TOKEN_KEY = "#access_token=";

    private WebView webView;
    /**
     * Starts as an empty subscription so that signIn and onDestroyView can unsubscribe before any
     * request was made.
     */
    private Subscription userSubscription = Subscriptions.empty();

    /**
     * True only if the stored active id matches a stored user, since getActiveUser looks the id up
     * in the user list.
     */
    public static boolean isLoggedIn(Context context) {
        return PicstagrabPrefs.get(context).getActiveUser() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.setBackgroundColor(getResources().getColor(R.color.background));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A redirect without the token marker falls through to normal loading. Returning
                // true keeps the WebView from loading the custom-scheme URL itself.
                if (url.startsWith(REDIRECT_URI) && url.contains(TOKEN_KEY)) {
                    signIn(url.substring(url.indexOf(TOKEN_KEY) + TOKEN_KEY.length()));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(PicstagrabServicePrefs.apiBaseUrl + "/oauth/authorize?client_id=" + CLIENT_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&response_type=token");
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackerSignal.trackScreen("Login");
    }

    private void signIn(String token) {
        // The new token is set before requestSelf because the request carries whatever token is
        // current; the old one is kept to restore on failure.
        String previousToken = PicstagrabServicePrefs.currentApiToken;
        PicstagrabServicePrefs.currentApiToken = token;
        // Drops a request still pending from an earlier redirect, so only the latest token leads
        // to a sign-in.
        userSubscription.unsubscribe();
        userSubscription = IGApiManager.get().getUserService().requestSelf()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    UserDO user = message.getUser();
                    PicstagrabPrefs prefs = PicstagrabPrefs.get(getContext());
                    // addUser must come before setActiveUserId, which reads the token back from
                    // the key that addUser writes; reversed, the current token would become null.
                    prefs.addUser(user, token);
                    prefs.setActiveUserId(user.getId());
                    UserSignal.userLoggedIn();
                    UserSignal.userSelected();
                    NavigationControlSignal.back();
                }, error -> {
                    PicstagrabServicePrefs.currentApiToken = previousToken;
                    Snackbar.make(webView, R.string.ig_network_fail_message, Snackbar.LENGTH_LONG).show();
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here keeps the callbacks from touching the context or the webView after
        // the view is gone.
        userSubscription.unsubscribe();
        super.onDestroyView();
    }
}
