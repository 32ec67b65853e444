package com.bralerex.picstagrab;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.picstagrab.frontpage.media.subviews.search.manager.FavoriteManager;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.shareurlreceiver.ClipboardCheckerServiceVolgo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, accounts and every source of media, each from MainActivity against the stand-in.
 */
public class SourcesJobsTest extends AppRun {

    /**
     * Reads only the child views the RecyclerView has laid out, in child order, so a row not yet
     * bound or scrolled away is missing from the result. Every row layout must hold a TextView
     * with id name_or_tag.
     */
    private List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.name_or_tag)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the top-bar menu first, because the Accounts entry is clicked by its text and must be
     * on screen for that.
     */
    private void openAccounts() {
        click(activity.findViewById(R.id.topbar_menu_button));
        click("Accounts");
    }

    private void signedInAsBobToo() {
        server.signInAs(server.addUser("33", "cat", "token-cat"));
        prefs().addUser(com.bralerex.igservice.JsonHelper.parse("{\"id\":\"22\",\"username\":\"bob\"}",
                com.bralerex.igservice.DO.UserDO.class), "token-bob");
    }

    @Test
    public void signInFromMyPictures() throws Exception {
        start();
        click("My pictures");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        signInPageRedirects();
        assertEquals("ann", prefs().getActiveUser().getUsername());
        ImageView topBarPicture = activity.findViewById(R.id.topbar_picstagrab_icon);
        // The launcher icon is a BitmapDrawable too: wait for the user's own picture.
        waitFor("the profile picture", () -> topBarPicture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) topBarPicture.getDrawable()).getBitmap().getPixel(1, 1) == server.colorOf("user-11"));
        click("My pictures");
        RecyclerView grid = activity.findViewById(R.id.picture_list);
        waitFor("ann's pictures", () -> grid.getAdapter().getItemCount() > 0);
    }

    @Test
    public void accountsSwitchLogOutAndSignInAnother() throws Exception {
        signedInAsAnn();
        signedInAsBobToo();
        start();
        openAccounts();
        RecyclerView users = activity.findViewById(R.id.list_of_users);
        assertEquals(List.of("ann", "bob"), rows(users));

        users.getAdapter().notifyDataSetChanged();
        click("bob"); // tapped while the list is redrawn: no row is known yet
        // The first tap landed during the redraw, so the active user is still ann (11). The second
        // tap below, made once rows exist, switches to bob (22).
        assertEquals("11", prefs().getActiveUserId());
        click("bob");
        assertEquals("22", prefs().getActiveUserId());
        click("Log out bob");
        // Logging out the active user bob falls back to ann and removes bob's row.
        assertEquals("11", prefs().getActiveUserId());
        assertEquals(List.of("ann"), rows(users));

        click("Log in another user");
        signInPageRedirects();
        assertEquals("cat", prefs().getActiveUser().getUsername());
        assertEquals(List.of("ann", "cat"), rows(activity.findViewById(R.id.list_of_users)));
    }

    @Test
    public void myPicturesLoadsEveryPageAndTellsWhenInstagramCannotBeReached() {
        signedInAsAnn();
        start();
        click("My pictures");
        RecyclerView grid = activity.findViewById(R.id.picture_list);
        waitFor("every page", () -> grid.getAdapter().getItemCount() == 7);
        back();

        // stop releases any held pictures and shuts the HTTP server, so the next request cannot
        // connect and the network-failure message must appear.
        server.stop();
        click("My pictures");
        waitFor("the failure", () -> text(activity.getString(R.string.ig_network_fail_message)) != null);
    }

    @Test
    public void browseInstagramAndViewAPost() throws Exception {
        start();
        click("Browse Instagram");
        WebView webView = shown(WebView.class);
        assertEquals("https://www.instagram.com/explore", webView.getUrl());
        // The View Media button stays disabled on the explore page and is enabled only once a post
        // page has opened.
        assertFalse(activity.findViewById(R.id.view_media_button).findViewById(R.id.button_card).isEnabled());
        pageOpens(webView, server.link(carousel));
        assertTrue(activity.findViewById(R.id.view_media_button).findViewById(R.id.button_card).isEnabled());
        click("View Media");
        // The button works by running JavaScript in the WebView; the check only needs the call to
        // name loadPGData.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("loadPGData"));
        pageHandsOverItsPost(carousel);
        waitFor("the post", () -> shown(OnePicView.class) != null);
        assertEquals("three of them", caption(shown(OnePicView.class)));

        // Pausing, sending a new intent and resuming delivers the link to the running activity
        // instead of starting a fresh one. idleFor then runs main-looper work posted up to one
        // second ahead.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.link(image)))).resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
        assertEquals(server.link(image), shown(WebView.class).getUrl());
        back();
        assertNull(shown(WebView.class));
        assertNotNull(text("My pictures"));
    }

    @Test
    public void favouriteUsersAndTagsAreOfferedKeptAndOpened() throws Exception {
        start();
        click("Favourite users and tags");
        ((android.widget.SearchView) activity.findViewById(R.id.search_term)).setQuery("sunset", false);
        settle();
        RecyclerView results = activity.findViewById(R.id.search_results);
        // Tag results are listed before user results for the same term.
        assertEquals(List.of("#sunset", "@sunset"), rows(results));
        results.getAdapter().notifyDataSetChanged();
        click("#sunset"); // tapped while the list is redrawn: no row is known yet
        assertNull(shown(WebView.class));
        // findViewById on the first child reaches the #sunset row's icon, because that row comes
        // first.
        click(results.getChildAt(0).findViewById(R.id.fav_icon));
        assertTrue(FavoriteManager.getManager().isTagFavorited("sunset"));
        // That is 6 characters repeated 100 times, so 600 characters or 1800 UTF-8 bytes per tag
        // before the index digit. Four such tags must survive the restart below.
        String kanji = "\u65e5\u672c\u8a9e\u306e\u30bf\u30b0".repeat(100); // characters of three bytes each
        for (int i = 0; i < 4; i++) {
            FavoriteManager.getManager().addFavoriteTag(kanji + i);
            // Idling after each add lets main-looper work queued by that add finish before the
            // next one.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        controller.pause().stop().destroy();
        // After a full destroy and restartProcess, the favourites checked next can only come from
        // storage.
        restartProcess();
        start();
        assertTrue(FavoriteManager.getManager().isTagFavorited("sunset"));
        for (int i = 0; i < 4; i++) assertTrue(FavoriteManager.getManager().isTagFavorited(kanji + i));
        for (int i = 0; i < 4; i++) {
            FavoriteManager.getManager().removeFavoriteTag(kanji + i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        click("Favourite users and tags");
        results = activity.findViewById(R.id.search_results);
        // The four long tags were removed before this screen opened, so only #sunset is left.
        assertEquals(List.of("#sunset"), rows(results));
        click("#sunset");
        assertEquals("https://www.instagram.com/explore/tags/sunset", shown(WebView.class).getUrl());
        back();
        // The first fav_icon in the list belongs to the only row, #sunset, so this tap
        // unfavourites it.
        click(activity.findViewById(R.id.search_results).findViewById(R.id.fav_icon));
        assertFalse(FavoriteManager.getManager().isTagFavorited("sunset"));

        ((android.widget.SearchView) activity.findViewById(R.id.search_term)).setQuery("ann", false);
        settle();
        click("@ann");
        assertEquals("https://www.instagram.com/ann", shown(WebView.class).getUrl());
    }

    /**
     * Requires a shown dialog holding at least one EditText; otherwise get(0) throws. Only the
     * first EditText is filled.
     */
    private static void typeInto(AlertDialog dialog, String text) {
        ((EditText) all(dialog.getWindow().getDecorView(), EditText.class).get(0)).setText(text);
    }

    @Test
    public void aShareUrlTypedInReachesThePostAndAWrongOneIsWarned() throws Exception {
        start();
        click("Enter share URL");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An explore address names no post, so the app must warn instead of opening anything.
        typeInto(dialog, "instagram.com/explore");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNotNull(text(activity.getString(R.string.invalid_share_url_warning)));

        click("Enter share URL");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        typeInto(dialog, server.link(image).substring("https://".length()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        pageHandsOverItsPost(image);
        waitFor("the post", () -> shown(OnePicView.class) != null);
    }

    @Test
    public void theAppOpenedWithAnInstagramLinkReachesThePost() throws Exception {
        startWith(new Intent(Intent.ACTION_VIEW, Uri.parse(server.link(video))));
        pageHandsOverItsPost(video);
        waitFor("the post", () -> shown(OnePicView.class) != null);
        assertEquals("moving", caption(shown(OnePicView.class)));
    }

    @Test
    public void recentPicturesTellWhenTheyAreNotRemembered() {
        // Set before start so the Recent pictures screen reads it when it first opens.
        prefs().setShouldRememberRecent(false);
        start();
        click("Recent pictures");
        assertNotNull(text(activity.getString(R.string.recent_not_enabled_text)));

        prefs().setShouldRememberRecent(true);
        // Switching to Captions and back to Media makes the Media tab show again. The message is
        // gone afterwards, so that tab re-reads the setting each time it is shown.
        click("Captions");
        click("Media");
        assertNull(text(activity.getString(R.string.recent_not_enabled_text)));
    }

    @Test
    public void doubleTapInTheGridFavouritesAndSeparatedByUserWhenSet() throws Exception {
        signedInAsAnn();
        start();
        click("My pictures");
        RecyclerView grid = activity.findViewById(R.id.picture_list);
        waitFor("the grid", () -> grid.getChildCount() > 0);
        // The 2 makes this a double tap, which the test expects to favourite the first picture.
        tap(grid.getChildAt(0), 2);
        back();
        click("Favourite pictures");
        waitFor("the favourite", () -> shown(RecyclerView.class).getChildCount() == 1);
        back();

        prefs().setShouldSeparateFavsByUser(true);
        // With favourites kept per user and user 22 active, the list of 22 starts empty and shows
        // its fallback text.
        prefs().setActiveUserId("22");
        settle();
        click("Favourite pictures");
        assertEquals(0, shown(RecyclerView.class).getChildCount());
        assertNotNull(text(activity.getString(R.string.favorite_view_fallback_text)));
        back();

        copy(server.link(image));
        click(activity.findViewById(R.id.clipboard_url_selection));
        pageHandsOverItsPost(image);
        waitFor("the post", () -> shown(OnePicView.class) != null);
        // This favourite is made while user 22 is active. After the restart below, only 22's list
        // should hold it.
        click(shown(OnePicView.class).findViewById(R.id.favorited_view));
        back();
        back();
        controller.pause().stop().destroy();
        restartProcess();
        start();
        click("Favourite pictures");
        waitFor("the second user's favourite", () -> shown(RecyclerView.class).getChildCount() == 1);
        back();

        prefs().setActiveUserId("11");
        click("My pictures");
        RecyclerView again = activity.findViewById(R.id.picture_list);
        waitFor("the grid", () -> again.getChildCount() > 0);
        tap(again.getChildAt(0), 2);
        back();
        click("Favourite pictures");
        // Checked at once, without waitFor: ann's separated list must be empty after this second
        // double tap on the same first picture.
        assertEquals(0, shown(RecyclerView.class).getChildCount());
    }

    @Test
    public void theClipboardServiceFollowsItsSettingAndItsNotificationOpensThePost() throws Exception {
        // Enabled before start so the activity starts the clipboard service as it opens.
        prefs().setClipboardCheckEnabled(true);
        start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClipboardCheckerServiceVolgo.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and started by hand
        // from the recorded Intent.
        ClipboardCheckerServiceVolgo service = Robolectric.buildService(ClipboardCheckerServiceVolgo.class, started).create().startCommand(0, 1).get();

        // The link sits inside other words, so it must be found within the copied text, not only
        // when it is the whole text.
        copy("see " + server.link(image));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(12345);
        assertNotNull(notification);
        // Starting a fresh activity with the notification's saved Intent stands for tapping the
        // notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        controller.pause().stop().destroy();
        startWith(open);
        pageHandsOverItsPost(image);
        waitFor("the post", () -> shown(OnePicView.class) != null);

        prefs().setClipboardCheckEnabled(false);
        settle();
        assertEquals(ClipboardCheckerServiceVolgo.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The first activity was destroyed before the notification's Intent was used, so only one
        // stop should be recorded.
        assertNull("only the screen that is open stops it", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // A recorded stop does not reach the service built by hand, so its onDestroy is called
        // directly.
        service.onDestroy();
    }
}
