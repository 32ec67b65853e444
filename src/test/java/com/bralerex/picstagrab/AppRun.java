package com.bralerex.picstagrab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.igservice.IGApiManager;
import com.bralerex.igservice.utils.PicstagrabServicePrefs;
import com.bralerex.picstagrab.billingutil.IabHelper;
import com.bralerex.picstagrab.util.PicstagrabPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import instagram.standin.InstagramServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in Instagram server with a user and posts, and the app started from
 * MainActivity, with the person's taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRun {

    protected InstagramServer server;
    protected InstagramServer.User ann;
    protected InstagramServer.Media image, video, carousel;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static final Class<?>[] MANAGERS = {
            com.bralerex.picstagrab.frontpage.captions.manager.CaptionsManager.class,
            com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager.class,
            com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager.class,
            com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager.class,
            com.bralerex.picstagrab.frontpage.media.subviews.search.manager.FavoriteManager.class,
            com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkManager.class};

    /** As a new process of the app: the managers read their files again. */
    protected static void restartProcess() throws Exception {
        for (Class<?> manager : MANAGERS) {
            // Each manager keeps its singleton in a static "sharedManager". Nulling it makes the
            // next use build a new one that reads its files.
            java.lang.reflect.Field field = manager.getDeclaredField("sharedManager");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * A freshly installed app: the managers' singletons and their folder (fixed when their classes
     * loaded, so shared by the tests of one run) are gone, and no back listener or data listener
     * of an earlier test's views is left.
     */
    @Before
    public void freshInstall() throws Exception {
        restartProcess();
        // The managers' files share the parent folder of CAPTIONS_PATH, so deleting that folder
        // clears them all.
        java.lang.reflect.Field path = MANAGERS[0].getDeclaredField("CAPTIONS_PATH");
        path.setAccessible(true);
        deleteTree(new java.io.File((String) path.get(null)).getParentFile());
        java.lang.reflect.Field listeners = com.bralerex.picstagrab.signals.NavigationControlSignal.class.getDeclaredField("backListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        java.lang.reflect.Field dataListeners = com.bralerex.picstagrab.signals.DataChangedSignal.class.getDeclaredField("subject");
        dataListeners.setAccessible(true);
        // The subject and the stream kept from it are replaced together, so no subscriber from an
        // earlier test receives events.
        dataListeners.set(null, rx.subjects.PublishSubject.create());
        java.lang.reflect.Field dataStream = com.bralerex.picstagrab.signals.DataChangedSignal.class.getDeclaredField("observable");
        dataStream.setAccessible(true);
        dataStream.set(null, null);
    }

    private static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        // Children are deleted first, because File.delete removes only empty folders.
        if (children != null) for (java.io.File child : children) deleteTree(child);
        file.delete();
    }

    @Before
    public void startServer() throws Exception {
        server = new InstagramServer();
        ann = server.addUser("11", "ann", "token-ann");
        server.addUser("22", "bob", "token-bob");
        // Added in this order: four older images, a carousel of three images, a video, then the
        // "sunset" image.
        for (int i = 1; i <= 4; i++) server.addMedia(ann, "p" + i, "image", "older " + i);
        carousel = server.addMedia(ann, "c1", "carousel", "three of them");
        server.addChild(carousel, "image");
        server.addChild(carousel, "image");
        server.addChild(carousel, "image");
        video = server.addMedia(ann, "v1", "video", "moving");
        image = server.addMedia(ann, "i1", "image", "hello from ann", "sunset");
        server.start();
        // The base URL is set before the services are built.
        PicstagrabServicePrefs.apiBaseUrl = server.baseUrl();
        // As in a new process: Volley's image loader, whose batched answers wait on the main
        // looper that each test resets, is made afresh.
        com.bralerex.igservice.implementation.volleyimpl.VolleyBackend.initService(RuntimeEnvironment.getApplication());
        IGApiManager.initService(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopAll() {
        if (controller != null) controller.pause().stop().destroy();
        IabHelper.clearOwnedItems();
        server.stop();
    }

    protected PicstagrabPrefs prefs() {
        return PicstagrabPrefs.get(RuntimeEnvironment.getApplication());
    }

    /** Stores ann as the signed-in user, as a sign-in leaves her. */
    protected void signedInAsAnn() {
        com.bralerex.igservice.DO.UserDO user = com.bralerex.igservice.JsonHelper.parse(
                "{\"id\":\"11\",\"username\":\"ann\",\"profile_picture\":\"" + server.imageUrl("user-11") + "\"}",
                com.bralerex.igservice.DO.UserDO.class);
        // addUser comes before setActiveUserId, so the API requests carry ann's token.
        prefs().addUser(user, ann.token);
        prefs().setActiveUserId("11");
    }

    /** Starts the app; the person declines the storage permission that it asks for at start. */
    protected void start() {
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        // The answer comes after the first settle, once the permission request has been started.
        answerPermissions(false);
    }

    /**
     * The system's permission dialog, if one is open: the activity pauses, gets the answer and
     * resumes.
     */
    protected void answerPermissions(boolean granted) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With no dialog open there is nothing to answer.
        if (request == null) return;
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // 0 means granted and -1 denied, as PackageManager's PERMISSION_GRANTED and
        // PERMISSION_DENIED.
        java.util.Arrays.fill(results, granted ? 0 : -1);
        // The permission is granted before the result arrives, so a permission check in the
        // handler agrees with the result.
        if (granted) grant(names);
        // The activity pauses before the result and resumes after it, as it does around the
        // system's dialog.
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        controller.resume();
        settle();
    }

    /** My pictures, then the n-th post of the grid. */
    protected com.bralerex.picstagrab.picture.OnePicView openFromGrid(int position) {
        click("My pictures");
        RecyclerView grid = activity.findViewById(R.id.picture_list);
        // Items in the adapter are not enough: the row at this position must be laid out before it
        // can be tapped.
        waitFor("the grid", () -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > position);
        tap(grid.getChildAt(position), 1);
        waitFor("the picture", () -> shown(com.bralerex.picstagrab.picture.OnePicView.class) != null && pageImage(shown(com.bralerex.picstagrab.picture.OnePicView.class)) != null);
        return shown(com.bralerex.picstagrab.picture.OnePicView.class);
    }

    protected static com.bralerex.picstagrab.picture.PicturePage page(com.bralerex.picstagrab.picture.OnePicView view) {
        androidx.viewpager.widget.ViewPager pager = view.findViewById(R.id.picture_pager);
        // Null until the pager has a page.
        return pager.getChildCount() == 0 ? null : (com.bralerex.picstagrab.picture.PicturePage) pager.getChildAt(pager.getCurrentItem());
    }

    protected static Bitmap pageImage(com.bralerex.picstagrab.picture.OnePicView view) {
        com.bralerex.picstagrab.picture.PicturePage page = page(view);
        return page == null ? null : page.getImage();
    }

    protected static String caption(com.bralerex.picstagrab.picture.OnePicView view) {
        return ((android.widget.EditText) view.findViewById(R.id.caption_text)).getText().toString();
    }

    /** Starts the app with an intent, as a link or a notification does, and lets it handle it. */
    protected void startWith(android.content.Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        answerPermissions(false);
        // One second of main-thread time for delayed work started by the intent, before any frames
        // are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Runs the main thread for a while, drawing frames so that animations move on. */
    protected void settle() {
        // 40 frames of 16 ms each, about 0.64 s of main-thread time.
        frames(40);
    }

    private void frames(int count) {
        View decor = activity.getWindow().getDecorView();
        // At least 1×1, because Bitmap.createBitmap throws on a zero size, as happens before the
        // first layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Waits, running the main thread, until the network's answers make the condition true. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Up to 300 rounds of two frames plus a 10 ms sleep. That is about 9.6 s of main-thread
        // time and 3 s of real time for the network threads.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            frames(2);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
        settle();
    }

    protected static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Only shown views are kept, each parent before its children, which is the drawing order.
        if (type.isInstance(root) && root.isShown()) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The texts of the shown views, in drawing order. */
    protected static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        for (View view : all(root, TextView.class)) found.add(((TextView) view).getText().toString());
        return found;
    }

    /** Of the shown views, the last one drawn that is on the screen, or else the last one. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T onTop(List<View> views) {
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            // A view not yet laid out (width 0) is taken as it is. A view whose visible rect is
            // empty is passed over.
            if (view.getWidth() == 0 || view.getGlobalVisibleRect(new android.graphics.Rect())) return (T) view;
        }
        return views.isEmpty() ? null : (T) views.get(views.size() - 1);
    }

    protected <T extends View> T shown(Class<T> type) {
        return onTop(all(activity.getWindow().getDecorView(), type));
    }

    /** The shown view with this text, the one on top if there are several. */
    protected TextView text(String text) {
        List<View> views = new ArrayList<>();
        for (View view : all(activity.getWindow().getDecorView(), TextView.class)) {
            if (((TextView) view).getText().toString().equals(text)) views.add(view);
        }
        return onTop(views);
    }

    protected void click(String text) {
        TextView view = text(text);
        assertTrue("no " + text + " shown", view != null);
        // The view is scrolled into sight first, as a person would do before tapping.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        click(view);
    }

    protected void click(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        settle();
    }

    /** A finger's tap: down and up, then the wait that tells it from a double tap. */
    protected void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // (5, 5) lies inside any view larger than 5 px.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // 100 ms between taps keeps repeated taps within the double-tap time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // 400 ms is past the 300 ms double-tap timeout, so a single tap gets confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    /** The post's data, as its page's "?__a=1" answer gives it. */
    protected String postData(InstagramServer.Media post) throws Exception {
        return new String(new java.net.URL(server.baseUrl() + "/p/" + post.code + "/?__a=1").openStream().readAllBytes(), "UTF-8");
    }

    /** The post as a share URL brings it into the app. */
    protected com.bralerex.picstagrab.datamodels.MediaModel sharedPost(InstagramServer.Media post) throws Exception {
        return new com.bralerex.picstagrab.datamodels.MediaModel(com.bralerex.igservice.JsonHelper.parse(postData(post),
                com.bralerex.igservice.DO.shareurl.PostPageDO.class).getMedia());
    }

    /** The share-URL page: the post's data as the page's script hands it to the app. */
    protected void pageHandsOverItsPost(InstagramServer.Media post) throws Exception {
        android.webkit.WebView webView = shown(android.webkit.WebView.class);
        // The web view must already show the post's link before its data is handed over.
        assertTrue("the web view shows the post", server.link(post).equals(webView.getUrl()));
        String json = postData(post);
        Object receiver = shadowOf(webView).getJavascriptInterface("JSReceiver");
        java.lang.reflect.Method loaded = receiver.getClass().getMethod("PGDataLoaded", String.class);
        // The receiver's class need not be public, so access is forced. The call is made as the
        // page's script would make it.
        loaded.setAccessible(true);
        loaded.invoke(receiver, json);
        settle();
    }

    /** The sign-in page: the stand-in's authorize answer sends the web view to the redirect. */
    protected void signInPageRedirects() throws Exception {
        android.webkit.WebView webView = shown(android.webkit.WebView.class);
        java.net.HttpURLConnection authorize = (java.net.HttpURLConnection) new java.net.URL(webView.getUrl()).openConnection();
        // Redirects are not followed, so the Location header with the token can be read.
        authorize.setInstanceFollowRedirects(false);
        String redirect = authorize.getHeaderField("Location");
        // The redirect is handed to the client, as the web view would hand it over.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // Done when the user is active and the sign-in page has gone.
        waitFor("the signed-in user", () -> prefs().getActiveUser() != null && shown(android.webkit.WebView.class) == null);
    }

    /** The web view goes to a page, as following a link does. */
    protected void pageOpens(android.webkit.WebView webView, String url) {
        webView.loadUrl(url);
        // The client's onPageFinished is called here, as a real load would call it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        settle();
    }

    /** Puts text on the clipboard, as copying it in another app does. */
    protected void copy(String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", text));
    }

    protected String clipboardText() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A finger sliding across a row, left (negative) or right (positive). */
    protected void swipe(View row, int direction) {
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getY() + row.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each a tenth of the list's width further, 10 ms apart. The finger lifts a
        // full width from the start at 110 ms.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x + direction * i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                x + direction * list.getWidth(), y, 0));
        settle();
        // Two settles give about 1.3 s of frames after the finger lifts.
        settle();
    }

    protected void back() {
        activity.onBackPressed();
        settle();
    }
}
