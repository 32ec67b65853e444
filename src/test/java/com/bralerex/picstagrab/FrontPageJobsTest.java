/*
 * Drives MainActivity through front-page work: adding, editing and deleting captions, listing and
 * deleting drafts, paging the tabs, the drawer menu's screens and outgoing intents, the state a
 * start restores from preferences and files, and a draft save held behind the storage permission.
 * Each test uses the AppRun base's start, click, back and wait helpers, then reads results
 * straight from views, shadows and the managers' singletons. Persistence checks follow one order:
 * change through the UI, call restart, reopen the screen and read again.
 */
package com.bralerex.picstagrab;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager.FavoritePicturesManager;
import com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager;
import com.bralerex.picstagrab.picture.OnePicView;
import com.bralerex.picstagrab.settings.SettingsActivity;
import com.bralerex.picstagrab.shareurlreceiver.ClipboardCheckerServiceVolgo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import instagram.standin.InstagramServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The front page's tabs, the menu's screens and the start, each from MainActivity.
 */
public class FrontPageJobsTest extends AppRun {

    /**
     * Collects the text of the view with the given id from each row the RecyclerView has attached,
     * in child order. Rows that are not laid out are left out, so assertions on this list see only
     * what is on screen. A row without that id fails with a NullPointerException.
     */
    private List<String> titles(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** The caption editor's title and text. */
    private List<EditText> editors() {
        List<EditText> found = new ArrayList<>();
        // Walks the whole window's view tree, so the list is in tree order. The tests rely on
        // index 0 being the title field and index 1 the text field.
        for (View view : all(activity.getWindow().getDecorView(), EditText.class)) found.add((EditText) view);
        return found;
    }

    private void restart() throws Exception {
        // Tears the activity fully down before restartProcess, so anything held only in memory is
        // lost and the next start must reload what was saved.
        controller.pause().stop().destroy();
        restartProcess();
        start();
    }

    @Test
    public void captionsAreAddedEditedDeletedAndKept() throws Exception {
        start();
        click("Captions");
        RecyclerView captions = activity.findViewById(R.id.captions_list);
        // The list opens with the "Add caption" row, then the two built-in captions, in that
        // order.
        assertEquals(List.of("Add caption", "Brightfold caption (IT)", "Brightfold caption (EN)"), titles(captions, R.id.caption_title));

        click("Add caption");
        editors().get(0).setText("thanks");
        editors().get(1).setText("thank you $username");
        click(activity.findViewById(R.id.save_caption_button));
        assertTrue(titles(captions, R.id.caption_title).contains("thanks"));

        click("thanks");
        assertEquals("thank you $username", editors().get(1).getText().toString());
        editors().get(0).setText("thanks a lot");
        editors().get(1).setText("many thanks $username");
        click(activity.findViewById(R.id.save_caption_button));
        // Editing renames the same caption rather than adding a second one, so the old title must
        // be gone from the list.
        assertFalse(titles(captions, R.id.caption_title).contains("thanks"));

        // The restart shows that the edit reached storage and was not only held in memory.
        restart();
        click("Captions");
        captions = activity.findViewById(R.id.captions_list);
        assertTrue(titles(captions, R.id.caption_title).contains("thanks a lot"));
        assertFalse(titles(captions, R.id.caption_title).contains("thanks"));
        click("thanks a lot");
        assertEquals("many thanks $username", editors().get(1).getText().toString());
        back();

        // Counted before the swipe so that, after another restart, the deletion can be checked as
        // exactly one row fewer.
        int rows = captions.getChildCount();
        // Swipes the row holding the title (the title's parent) in the -1 direction. The list is
        // looked up again afterwards instead of reusing the old reference.
        swipe((View) text("thanks a lot").getParent(), -1);
        assertFalse(titles(activity.findViewById(R.id.captions_list), R.id.caption_title).contains("thanks a lot"));
        restart();
        click("Captions");
        assertFalse(titles(activity.findViewById(R.id.captions_list), R.id.caption_title).contains("thanks a lot"));
        assertEquals(rows - 1, ((RecyclerView) activity.findViewById(R.id.captions_list)).getChildCount());
    }

    @Test
    public void draftsAreListedOpenedAndDeletedBySwiping() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF445566);
        // Saves a draft directly through the signal with a 20x20 solid bitmap. settle and restart
        // follow, so the Drafts list reads the draft back from storage.
        com.bralerex.picstagrab.signals.SaveDraftSignal.saveDraft("evening", picture, "original", "mine",
                "ann", "i1", null, server.link(image));
        settle();
        restart();
        click("Drafts");
        RecyclerView drafts = activity.findViewById(R.id.drafts_list);
        assertEquals(List.of("evening"), titles(drafts, R.id.draft_title));
        // Marks every row stale so that the next tap lands while no row is bound.
        drafts.getAdapter().notifyDataSetChanged();
        click("evening"); // tapped while the list is redrawn: no row is known yet
        // The first tap must open no picture screen.
        assertNull(shown(OnePicView.class));
        // Once the rows are laid out again, the same tap opens the draft with its saved caption.
        click("evening");
        assertEquals("mine", caption(shown(OnePicView.class)));
        back();
        // A swipe in the +1 direction deletes the draft row.
        swipe(drafts.getChildAt(0), 1);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.drafts_list)).getChildCount());
        // Passes when either the PNG file or the manager's entry is gone, so the draft may not
        // survive in both places at once.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "volgo/drafts/evening.png").exists()
                && com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager.getManager(activity).getDraft("evening") != null);
    }

    @Test
    public void theTabsPageBySwipeAndByTheStrip() {
        start();
        ViewPager pager = activity.findViewById(R.id.frontpage_pager);
        click("Drafts");
        // Drafts is the third tab, at index 2.
        assertEquals(2, pager.getCurrentItem());
        pager.beginFakeDrag();
        // A positive offset of 60% of the pager's width drags the content right, which pages back
        // one tab, from 2 to 1.
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Lets the drag's scroll finish before the current item is read.
        settle();
        assertEquals(1, pager.getCurrentItem());
        click("Media");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theMenusScreensAndBackToTheFrontPage() {
        start();
        click(activity.findViewById(R.id.topbar_menu_button));
        click("About");
        assertNotNull(text("Picstagrab v1.4.6 (258)"));
        back();
        assertNotNull(text("My pictures"));
        // Back from the About screen returns to the front page with the Media menu item selected
        // again.
        assertTrue(activity.findViewById(R.id.menu_item_media).isSelected());

        click(activity.findViewById(R.id.topbar_menu_button));
        click("Acknowledgements");
        assertNotNull(text("Gson"));
        assertNotNull(text("Butter Knife"));
        click(activity.findViewById(R.id.topbar_menu_button));
        click("Accounts");
        assertNotNull(text(activity.getString(R.string.not_logged_in_title)));
        click(activity.findViewById(R.id.topbar_menu_button));
        click("Media");
        assertNotNull(text("My pictures"));

        click(activity.findViewById(R.id.topbar_menu_button));
        click("Settings");
        // Settings opens as a separate activity, so it is checked through the shadow's next
        // started intent and not on screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.topbar_menu_button));
        click("Privacy policy");
        // The privacy policy leaves the app as an ACTION_VIEW intent carrying a fixed URI.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://www.iubenda.com/privacy-policy/PRIVACY_POLICY_ID"), privacy.getData());
    }

    @Test
    public void theStartRestoresPurchasesLoadsTheFilesAndFollowsTheSettings() throws Exception {
        // These preferences are set before the first start: tracking on, clipboard check off.
        prefs().setTrackingAllowed(true);
        prefs().setClipboardCheckEnabled(false);
        // Six characters repeated 200 times give 1200 characters, 3600 bytes in UTF-8, so the
        // favourites file has to carry a long multi-byte caption intact.
        String longCaption = "\u65e5\u672c\u8a9e\u306e\u8aac\u660e".repeat(200); // three bytes a character
        InstagramServer.Media described = server.addMedia(ann, "j1", "image", longCaption);
        MediaModel shared = sharedPost(described);
        java.util.concurrent.CountDownLatch firstRead = new java.util.concurrent.CountDownLatch(1);
        // Subscribes before the managers are created, so the recents' first-load signal cannot be
        // missed. The latch opens on the first signal that reports a recents change.
        rx.Subscription read = com.bralerex.picstagrab.signals.DataChangedSignal.observe()
                .filter(com.bralerex.picstagrab.signals.DataChangedSignal::didRecentsChange).subscribe(signal -> firstRead.countDown());
        RecentPicturesManager recents = RecentPicturesManager.getManager(RuntimeEnvironment.getApplication());
        FavoritePicturesManager favourites = FavoritePicturesManager.getManager(RuntimeEnvironment.getApplication());
        // Waits up to five seconds for that first load before anything is added.
        assertTrue("the first run's recents are read", firstRead.await(5, java.util.concurrent.TimeUnit.SECONDS));
        read.unsubscribe();
        Thread.sleep(300); // the favourites' first reading of their file, on its file thread
        // Adds the same shared post to recents and to favourites, under the key that getFavorites
        // reads at the end. The sleep that follows gives both writes time to finish before the
        // process restarts.
        recents.addMedia(shared);
        favourites.addFavoriteMedia("", shared);
        Thread.sleep(300);
        restartProcess();

        start();
        // With no owned purchase, ads are still enabled after the start.
        assertTrue(prefs().adsEnabled());
        // With the clipboard check turned off, the start stops the clipboard service.
        assertEquals(ClipboardCheckerServiceVolgo.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // collectionEnabled and currentScreen are read as fields of the analytics instance; the
        // start screen is Media.
        assertTrue(analytics.collectionEnabled);
        assertEquals("Media", analytics.currentScreen);

        // The recents file is read asynchronously after the start, so the test polls until its one
        // entry is there.
        waitFor("the recents file", () -> RecentPicturesManager.getManager(activity).getRecentMedia().size() == 1);
        click("Recent pictures");
        waitFor("the recent picture", () -> shown(RecyclerView.class).getChildCount() == 1);
        // Opening a screen updates the analytics screen name.
        assertEquals("Recent pictures", analytics.currentScreen);
        back();
        click("Favourite pictures");
        waitFor("the favourite picture", () -> shown(RecyclerView.class).getChildCount() == 1);
        // The 3600-byte caption comes back unchanged from the favourites file.
        assertEquals(longCaption, FavoritePicturesManager.getManager(activity).getFavorites("").get(0).getCaption());
    }

    @Test
    public void trackingOffReachesTheAnalytics() {
        start();
        // Nothing in this test enables tracking, so collection starts off.
        assertFalse(FirebaseAnalytics.getInstance(activity).collectionEnabled);
    }

    @Test
    public void aDraftWaitsForTheStoragePermissionAndGoesOnAfterTheGrant() {
        signedInAsAnn();
        start();
        openFromGrid(0);
        click("Save draft");
        // Without the storage permission the save is held and no draft exists yet.
        assertTrue(com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager.getManager(activity).getAllDrafts().isEmpty());
        answerPermissions(true);
        // Granting the permission resumes the held save, so exactly one draft exists without a
        // second tap.
        assertEquals(1, com.bralerex.picstagrab.frontpage.drafts.manager.DraftsManager.getManager(activity).getAllDrafts().size());
    }
}
