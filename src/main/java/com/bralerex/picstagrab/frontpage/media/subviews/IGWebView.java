/*
 * Embeds a WebView for browsing Instagram, with a progress bar and Back, Forward and View Media
 * buttons. IGWebViewClient keeps every link inside the view and shows the progress bar while a
 * page loads. After each load it refreshes the buttons from the history and from whether the URL
 * is a share URL. Pressing View Media injects a script that fetches the current page with "?__a=1"
 * and reports the result through the JSReceiver bridge. A successful response is posted to the
 * main thread and, if the page is still a share URL, is passed to
 * NavigationControlSignal.showShareUrl.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.picture.ButtonView;
import com.bralerex.picstagrab.shareurlreceiver.ClipboardHelper;
import com.bralerex.picstagrab.signals.NavigationControlSignal;

/**
 * View to browse instagram
 */
public class IGWebView extends FrameLayout {
    public boolean canGoBack() {
        return false;
    }

    private class IGWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(GONE);
            // The buttons are refreshed only once a page has finished loading, so the history
            // reflects the new page.
            updateButtonStatus(view, url);
        }
    }

    /**
     * Registered under the name "JSReceiver" in init. Page JavaScript calls these methods on a
     * WebView background thread, not on the UI thread.
     */
    private class JavaScriptReceiver {

        @JavascriptInterface
        public void PGDataLoaded(String jsonData) {
            Log.d("JavaScriptReceiver", "Got response: "+jsonData);
            // WebView methods and the navigation signal must run on the UI thread, so the handling
            // is posted to the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> {
                // The URL is read again when the response is delivered. If the user has moved to a
                // page that is not a share URL by then, the data is dropped.
                String currentUrl = webView.getUrl();
                if (ClipboardHelper.isShareUrl(currentUrl)) {
                    NavigationControlSignal.showShareUrl(currentUrl, true, jsonData);
                } else {
                    Log.d("JavaScriptReceiver", "Ignoring data for url: " + currentUrl);
                }
            });
        }

        @JavascriptInterface
        public void PGDataFailed(int responseCode) {
            Log.d("JavaScriptReceiver", "Got error code: "+responseCode);
        }

        @JavascriptInterface
        public void testCallback() {
            Log.d("JavaScriptReceiver", "Got test callback ");
        }
    }

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.back_button)
    ButtonView backButton;
    @BindView(R.id.forward_button)
    ButtonView forwardButton;
    @BindView(R.id.view_media_button)
    ButtonView viewMediaButton;


    private String tag;

    private String username;

    private Unbinder unbinder;

    public IGWebView(Context context) {
        super(context);
        init(context);
    }

    public IGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Matches the Back button handler. It refreshes the buttons from the current history item and
     * falls back to webView.getUrl() if reading the history throws.
     */
    public void goBack() {
        webView.goBack();
        try {

            WebBackForwardList list = webView.copyBackForwardList();
            WebHistoryItem current = list.getCurrentItem();
            String url = current.getUrl();
            updateButtonStatus(webView, url);
        } catch (Exception e) {
            updateButtonStatus(webView, webView.getUrl());
        }

    }

    private void init(Context context) {
        // The layout must be inflated before ButterKnife.bind, because binding looks up the child
        // views by id; until then the @BindView fields are null.
        inflate(context, R.layout.ig_web_view, this);
        this.unbinder = ButterKnife.bind(this);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new IGWebViewClient());
        // JavaScript is enabled so the injected loadPGData script can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // This name must match the JSReceiver calls written in the injected script below.
        webView.addJavascriptInterface(new JavaScriptReceiver(), "JSReceiver");

        backButton.setTitle("Back");
        backButton.setActive(false);
        backButton.setClickListener(v -> {
            webView.goBack();

            try {

                WebBackForwardList list = webView.copyBackForwardList();
                WebHistoryItem current = list.getCurrentItem();
                String url = current.getUrl();
                updateButtonStatus(webView, url);
            } catch (Exception e) {
                updateButtonStatus(webView, webView.getUrl());
            }

        });

        forwardButton.setTitle("Forward");
        forwardButton.setClickListener(v -> {
            webView.goForward();

            try {

                WebBackForwardList list = webView.copyBackForwardList();
                WebHistoryItem current = list.getCurrentItem();
                String url = current.getUrl();
                updateButtonStatus(webView, url);
            } catch (Exception e) {
                updateButtonStatus(webView, webView.getUrl());
            }

        });
        // Both navigation buttons start inactive, and only updateButtonStatus turns them on.
        forwardButton.setActive(false);

        viewMediaButton.setTitle("View Media");
        viewMediaButton.setActive(false);
        viewMediaButton.setClickListener(v -> {

            // The script only defines loadPGData. That function sends an asynchronous GET for the
            // current page plus "?__a=1", passes the response text to PGDataLoaded on status 200,
            // and passes the status to PGDataFailed otherwise. If the response is not valid JSON,
            // JSON.parse throws and PGDataLoaded is never called.
            String javaScript =
                    "                    function loadPGData() {\n" +
                            "                    var sharedDataReq = new XMLHttpRequest();\n" +
                            "                    sharedDataReq.onreadystatechange = function() {\n" +
                            "                           if (sharedDataReq.readyState === 4) {\n" +
                            "                              if(sharedDataReq.status === 200){\n" +
                            "                                var PGData = JSON.parse(sharedDataReq.responseText);\n" +
                            "                                JSReceiver.PGDataLoaded(sharedDataReq.responseText);\n" +
                            "                               } else {\n" +
                            "                                 JSReceiver.PGDataFailed(sharedDataReq.status);\n" +
                            "                              }\n" +
                            "                            }\n" +
                            "                           }\n" +
                            "                      sharedDataReq.open('GET', '?__a=1', true);\n" +
                            "                       sharedDataReq.send(null);\n" + // asynchronous call
                            "                     }\n";

            // The definition is evaluated first, and loadPGData is called only from its callback,
            // so the function exists before it is invoked.
            webView.evaluateJavascript(javaScript, value -> {
                webView.evaluateJavascript("loadPGData()", s -> {
                });
            });

            Log.d("SHARE", "Should show media");
        });
    }



    public void loadShareUrl(String shareUrl) {
        // This clears the username but leaves the tag unchanged.
        username = "";
        webView.loadUrl(shareUrl);

    }

    public void loadIGSearch() {
        username = "";
        webView.loadUrl("https://www.instagram.com/explore");
    }

    public void setUsername(String username) {
        this.username = username;
        webView.loadUrl("https://www.instagram.com/" + this.username);
    }

    public void setTag(String tag) {
        this.tag = tag;
        webView.loadUrl("https://www.instagram.com/explore/tags/" + this.tag);
    }

    /**
     * Called after each page finishes loading and after each Back or Forward press. View Media is
     * active only on share URLs, and Back and Forward follow the WebView's history.
     */
    private void updateButtonStatus(WebView view, String url) {
        if(ClipboardHelper.isShareUrl(url)) {
            Log.d("SHARE", "Detected share url");
            viewMediaButton.setActive(true);


        } else {
            viewMediaButton.setActive(false);
        }

        backButton.setActive(view.canGoBack());
        forwardButton.setActive(view.canGoForward());
    }
}
