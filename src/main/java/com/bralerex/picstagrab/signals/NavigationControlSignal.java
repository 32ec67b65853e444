/*
 * Drives screen navigation. Each static factory builds a signal with one request flag and its
 * payload, such as a URL and title for a web view or a media model, and pushes it through a
 * process-wide PublishSubject that receivers reach through observe(). Fields a factory does not
 * set keep false, null or zero. Separately, a static stack of back-press listeners is kept:
 * onBackButtonPressed offers the press to them newest first and returns whether any of them
 * consumed it.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.datamodels.MediaModel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class NavigationControlSignal {

    /**
     * Filled only by showBaseContent; getTargetContent returns null for every other kind of
     * signal.
     */
    private BaseFragmentContentSignal.Content targetContent;
    private boolean isBack;
    private boolean isBaseContent;
    private boolean isLoginPage;
    private boolean isSettings;
    private boolean isAccounts;
    private boolean isGoToSearch;
    private boolean isShowWebView;
    private boolean isShowShareView;
    private boolean isShowMedia;
    private boolean isShowMyPics;
    /**
     * Set only through showShareUrl; every other factory leaves it false, so shouldNotPopToRoot is
     * false for those signals.
     */
    private boolean doNotPopToRoot;
    private String webViewTitle;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NavigationControlSignal)) return false;

        NavigationControlSignal that = (NavigationControlSignal) o;

        return Objects.equal(this.targetContent, that.targetContent)
                && Objects.equal(this.isBack, that.isBack)
                && Objects.equal(this.isShowMedia, that.isShowMedia)
                && Objects.equal(this.mediaModel, that.mediaModel)
                && Objects.equal(this.isBaseContent, that.isBaseContent)
                && Objects.equal(this.isAccounts, that.isAccounts)
                && Objects.equal(this.isLoginPage, that.isLoginPage)
                && Objects.equal(this.isShowWebView, that.isShowWebView)
                && Objects.equal(this.webViewTitle, that.webViewTitle)
                && Objects.equal(this.isSettings, that.isSettings)
                && Objects.equal(this.isGoToSearch, that.isGoToSearch)
                && Objects.equal(this.webViewUrl, that.webViewUrl)
                && Objects.equal(this.isShowShareView, that.isShowShareView)
                && Objects.equal(this.doNotPopToRoot, that.doNotPopToRoot)
                && Objects.equal(this.shareUrl, that.shareUrl)
                && Objects.equal(this.shareData, that.shareData);
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal signals get equal hashes. A
        // field added to the hash must also be added to equals to keep that true.
        return Objects.hashCode(targetContent, isBack, isBaseContent, isLoginPage, webViewTitle, isAccounts, isGoToSearch, isSettings, isShowWebView, webViewUrl, isShowShareView, doNotPopToRoot, shareUrl, shareData, isShowMedia);
    }

    private String webViewUrl;
    private String shareUrl;
    private String shareData;
    private MediaModel mediaModel;
    /**
     * Only showMyPics sets this. It passes an int through to the receiver and is zero in every
     * other signal.
     */
    private int addToLayoutResource;

    private static PublishSubject<NavigationControlSignal> subject = PublishSubject.create();
    private static Observable<NavigationControlSignal>observable;

    public static Observable<NavigationControlSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    /**
     * Index 0 holds the most recently added listener. Example: adding A and then B gives [B, A],
     * so B sees a press before A.
     */
    private static final List<BackPressedListener> backListeners = new ArrayList<>(); // Last In, First Out. (Back to front)

    public static boolean onBackButtonPressed() {
        // Iterates over a copy, so a listener may add or remove listeners, itself included, from
        // inside onBackPressed without a ConcurrentModificationException. Such changes take effect
        // from the next press.
        for (NavigationControlSignal.BackPressedListener listener : new ArrayList<>(backListeners)) {
            // The first listener that returns true stops the loop, so older listeners never see
            // that press. An empty list, or no listener returning true, yields false.
            if (listener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public static void addBackPressedListener(BackPressedListener listener) {
        // Adding the same listener twice puts it in the list twice, so one press can reach it
        // twice if the first call returns false.
        backListeners.add(0, listener);
    }

    public static void removeBackPressedListener(BackPressedListener listener) {
        // ArrayList.remove drops only the first match, which for a listener added twice is its
        // newer entry. Removing a listener that was never added leaves the list unchanged.
        backListeners.remove(listener);
    }

    public static void showLoginPage() {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isLoginPage = true;
        publish(signal);
    }

    /**
     * The only factory that takes three payload values. Each is stored unchanged and read back
     * through getShareUrl, shouldNotPopToRoot and getShareData.
     */
    public static void showShareUrl(String shareUrl, boolean doNotPopToRoot, String data) {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isShowShareView = true;
        signal.doNotPopToRoot = doNotPopToRoot;
        signal.shareUrl = shareUrl;
        signal.shareData = data;
        publish(signal);
    }

    public static void showAccountsPage() {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isAccounts = true;
        publish(signal);
    }

    public static void showSettings() {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isSettings = true;
        publish(signal);
    }

    public static void goToSearch() {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isGoToSearch = true;
        publish(signal);
    }

    public static void showMyPics(int addToLayoutResource) {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isShowMyPics = true;
        signal.addToLayoutResource = addToLayoutResource;
        publish(signal);
    }

    public static void showMedia(MediaModel mediaModel) {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isShowMedia = true;
        signal.mediaModel = mediaModel;
        publish(signal);
    }

    /**
     * url and title are read back by getWebViewUrl and getWebViewTitle. equals compares both, so
     * the same URL with another title makes a signal that is not equal.
     */
    public static void showWebView(String url, String title) {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isShowWebView = true;
        signal.webViewUrl = url;
        signal.webViewTitle = title;
        publish(signal);
    }

    public static void showBaseContent(BaseFragmentContentSignal.Content content) {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isBaseContent = true;
        signal.targetContent = content;
        publish(signal);
    }

    /**
     * Publishes a back request on the stream; unlike onBackButtonPressed, it does not consult the
     * back listeners.
     */
    public static void back() {
        NavigationControlSignal signal = new NavigationControlSignal();
        signal.isBack = true;
        publish(signal);
    }


    private static void publish(NavigationControlSignal signal) {
        subject.onNext(signal);
    }

    public BaseFragmentContentSignal.Content getTargetContent() {
        return this.targetContent;
    }

    public boolean isBack() {
        return this.isBack;
    }

    public boolean isBaseContent() {
        return this.isBaseContent;
    }

    public boolean isLoginPage() {
        return this.isLoginPage;
    }

    public boolean isAccounts() {
        return this.isAccounts;
    }

    public boolean isShowMedia() {
        return this.isShowMedia;
    }

    public boolean isShowMyPics() { return this.isShowMyPics; }

    public boolean shouldNotPopToRoot() {
        return doNotPopToRoot;
    }

    public boolean isShowWebView() {
        return this.isShowWebView;
    }

    public boolean isShowShareView() {
        return this.isShowShareView;
    }

    public boolean isGoToSearch() {
        return this.isGoToSearch;
    }

    public String getShareData() {
        return shareData;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public int getAddToLayoutResource() {
        return addToLayoutResource;
    }

    public boolean isSettings() {
        return isSettings;
    }

    /**
     * Registered through addBackPressedListener and called by onBackButtonPressed on whichever
     * thread calls that method.
     */
    public interface BackPressedListener {

        /**
         * Perform a task onPressed.
         *
         * @return true if the press was handled, which stops the remaining listeners from being called,
         *         false to pass the press on to the next listener.
         */
        boolean onBackPressed();
    }
}
