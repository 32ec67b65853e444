/*
 * Exercises the single-picture screen (OnePicView) from MainActivity against the test's Instagram
 * server. Media is opened from the grid, from a copied share link and from the camera roll.
 * Downloads, shares, reposts and searches are checked as started intents or broadcasts; drafts,
 * favourites, captions, the ad banner and the recents list are checked through views and managers.
 * Pixel checks compare against server.colorOf for the media id, so each picture's content is
 * known. Permission-gated jobs are tested on both sides: held while the request is open, then
 * resumed or failed through answerPermissions.
 */
package com.bralerex.picstagrab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralerex.picstagrab.billingutil.IabHelper;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.picture.OnePicView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-picture jobs, each from MainActivity against the stand-in Instagram server.
 */
public class OnePictureJobsTest extends AppRun {

    /** A video's first frame, as the device's decoder would give it. */
    private void videoHasAFrame(String mediaId) {
        // Registers a solid 8x8 frame under the video's URL with the "?size=640" suffix that
        // playAVideo expects the app to use. The key has to match the app's URL exactly, or the
        // shadow retriever has no frame to return.
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF00FF00);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(server.videoUrl(mediaId) + "?size=640", new HashMap<>()), 1, frame);
    }

    /** The picture file of the draft shown, as the Drafts list's model has it. */
    static File draftImageFile(OnePicView view) {
        // The draft's image URI path is used directly as a file path, so only a file URI gives a
        // usable File.
        return new File(((com.bralerex.picstagrab.frontpage.drafts.manager.DraftModel) draftOf(view)).getImageUri().getPath());
    }

    /**
     * Reads OnePicView's private "draft" field by reflection. If the field is renamed or removed,
     * the error becomes an AssertionError, so the test fails instead of erroring.
     */
    static Object draftOf(OnePicView view) {
        try {
            java.lang.reflect.Field field = OnePicView.class.getDeclaredField("draft");
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void openAPictureFromTheGrid() {
        signedInAsAnn();
        start();
        OnePicView one = openFromGrid(0);
        // Pixel (3,3) of the shown page must match the server's colour for media i1.
        assertEquals(server.colorOf("i1"), pageImage(one).getPixel(3, 3));
        assertEquals("hello from ann", caption(one));
        // Server media can be favourited, so the star shows; a single image has no page dots.
        assertEquals(View.VISIBLE, one.findViewById(R.id.favorited_view).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.picture_tab_dots).getVisibility());
    }

    @Test
    public void aCarouselShowsItsPagesWithDots() {
        signedInAsAnn();
        start();
        // Grid cell 2 is a three-page carousel, which shows its dots.
        OnePicView one = openFromGrid(2);
        ViewPager pager = one.findViewById(R.id.picture_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, one.findViewById(R.id.picture_tab_dots).getVisibility());
        pager.setCurrentItem(2);
        // The page image arrives only after setCurrentItem, so the test polls for it before
        // reading a pixel.
        waitFor("the third page", () -> pageImage(one) != null);
        assertEquals(server.colorOf("c1_2"), pageImage(one).getPixel(1, 1));
    }

    @Test
    public void openAPictureFromAShareUrl() throws Exception {
        // The share link sits inside other text on the clipboard, so the app has to find the link
        // within it.
        copy("look at " + server.link(image));
        start();
        click("Use copied share URL");
        pageHandsOverItsPost(image);
        waitFor("the picture", () -> shown(OnePicView.class) != null && pageImage(shown(OnePicView.class)) != null);
        assertEquals("hello from ann", caption(shown(OnePicView.class)));
    }

    @Test
    public void openAPictureFromTheCameraRoll() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF112233);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Writes a real PNG into the shadow MediaStore, so the content resolver can stream it back
        // when the app loads the chosen URI.
        Uri picture = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click("Camera roll");
        // The camera roll starts a picker for a result; the test answers it with RESULT_OK and the
        // inserted URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        OnePicView one = shown(OnePicView.class);
        assertNotNull(pageImage(one));
        // The page keeps the content URI as its media URL, and local media shows no favourite
        // star.
        assertEquals(picture.toString(), page(one).getMediaUrl());
        assertEquals(View.GONE, one.findViewById(R.id.favorited_view).getVisibility());

        back();
        // Reuses the same values with a video MIME type, to insert a clip.
        values.put(android.provider.MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri clip = activity.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The insert count is taken after the clip is inserted, so the final check proves that
        // opening the clip writes nothing new to the resolver.
        int inserted = shadowOf(activity.getContentResolver()).getInsertStatements().size();
        click("Camera roll");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(clip));
        settle();
        assertEquals(clip.toString(), page(shown(OnePicView.class)).getMediaUrl());
        assertEquals(inserted, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void zoomIntoAPictureAndComeBack() {
        signedInAsAnn();
        start();
        OnePicView one = openFromGrid(0);
        click(page(one).findViewById(R.id.picture_view));
        // The zoom view is the second fragment, at index 1 in the fragment manager, above the
        // picture screen.
        androidx.fragment.app.Fragment zoom = activity.getSupportFragmentManager().getFragments().get(1);
        ImageView zoomed = zoom.getView().findViewById(R.id.picture_view);
        // The zoomed image shows the same i1 colour as the page it came from.
        assertEquals(server.colorOf("i1"), ((android.graphics.drawable.BitmapDrawable) zoomed.getDrawable()).getBitmap().getPixel(1, 1));
        assertNotNull(text("ann"));
        back();
        assertTrue(one.isShown());
    }

    @Test
    public void playAVideo() {
        signedInAsAnn();
        videoHasAFrame("v1");
        start();
        OnePicView one = openFromGrid(1);
        click(page(one).findViewById(R.id.picture_view));
        VideoView videoView = shown(VideoView.class);
        // Compared as a Uri. When the VideoView has no URI set, null is compared instead, so the
        // failure message still shows the expected URI.
        assertEquals(Uri.parse(server.videoUrl("v1") + "?size=640"), shadowOf(videoView).getVideoURIString() == null
                ? null : Uri.parse(shadowOf(videoView).getVideoURIString()));
        back();
        assertTrue(one.isShown());
    }

    @Test
    public void downloadAPictureToTheGallery() {
        signedInAsAnn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        openFromGrid(0);
        click("Download");
        waitFor("the download", () -> text(activity.getString(R.string.media_downloaded)) != null);
    }

    @Test
    public void downloadAVideoWritesTheFile() throws Exception {
        signedInAsAnn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        videoHasAFrame("v1");
        start();
        openFromGrid(1);
        click("Download");
        // A video download is checked through the media-scanner broadcast, which carries the
        // written file's URI.
        waitFor("the gallery told of the file", () -> scanRequest() != null);
        File file = new File(scanRequest().getData().getPath());
        assertEquals("downloads", file.getParentFile().getName());
        assertTrue(file.getName().endsWith("v1.mp4"));
        // Reading as ISO-8859-1 maps each byte to one character, so the MP4 "ftyp" box tag can be
        // found as a substring.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("ftyp"));
    }

    private Intent scanRequest() {
        // Returns the first scanner request among all broadcasts, or null if none was sent.
        for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())) return broadcast;
        }
        return null;
    }

    @Test
    public void aDownloadWaitsForThePermissionAndEndsWithTheFailureWhenDenied() {
        signedInAsAnn();
        start();
        openFromGrid(0);
        click("Download");
        // Without the permission, the download has not begun.
        assertNull(text(activity.getString(R.string.downloading_media)));
        controller.pause().resume(); // the person leaves before answering and comes back
        settle();
        // Pausing and resuming neither starts the download nor drops the pending request, since
        // the denial below still ends it with the failure message.
        assertNull(text(activity.getString(R.string.downloading_media)));
        answerPermissions(false);
        assertNotNull(text(activity.getString(R.string.media_download_failed)));

        // After a denial, a second attempt still succeeds once the permission is granted.
        click("Download");
        answerPermissions(true);
        waitFor("the download", () -> text(activity.getString(R.string.media_downloaded)) != null);
    }

    @Test
    public void aPictureNotYetShownIsFetchedForItsDownloadAndItsShare() throws Exception {
        signedInAsAnn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        click("My pictures");
        RecyclerView grid = activity.findViewById(R.id.picture_list);
        waitFor("the grid", () -> grid.getChildCount() > 0);
        // Holds the server's picture responses, so the page opens without its image. Download and
        // Share are tapped while the image is missing, and after release both have to finish with
        // the fetched picture.
        server.holdPictures();
        tap(grid.getChildAt(0), 1);
        waitFor("the picture's page", () -> shown(OnePicView.class) != null && page(shown(OnePicView.class)) != null);
        assertNull(pageImage(shown(OnePicView.class)));
        click("Download");
        click("Share");
        server.releasePictures();
        waitFor("the download", () -> text(activity.getString(R.string.media_downloaded)) != null);
        waitFor("the share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The shared stream URI must decode to the i1 colour, proving the fetched picture was the
        // one sent.
        Uri sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream picture = activity.getContentResolver().openInputStream(sent)) {
            assertEquals(server.colorOf("i1"), android.graphics.BitmapFactory.decodeStream(picture).getPixel(1, 1));
        }
    }

    @Test
    public void repostToInstagramWithTheCaptionOnTheClipboard() {
        signedInAsAnn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        openFromGrid(0);
        click("Repost");
        // Repost targets the Instagram app's package, attaches the picture as EXTRA_STREAM and
        // puts the caption on the clipboard.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hello from ann", clipboardText());

        click("Share");
        Intent any = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, any.getAction());
        // Plain Share leaves the package unset, so any app may receive it.
        assertNull(any.getPackage());
    }

    @Test
    public void aRepostResentAfterThePermissionKeepsItsCaption() {
        signedInAsAnn();
        start();
        openFromGrid(0);
        click("Repost");
        // Without the permission the repost waits; after the grant it is sent, and the caption is
        // still on the clipboard.
        answerPermissions(true);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("hello from ann", clipboardText());
    }

    @Test
    public void openThePostAndTheUserInInstagram() {
        signedInAsAnn();
        start();
        openFromGrid(0);
        click("Open post");
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(server.link(image)), post.getData());
        assertEquals("com.instagram.android", post.getPackage());
        click("Open user");
        assertEquals(Uri.parse("instagram://user?username=ann"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void searchThePictureOnGoogleAndTinEye() {
        // The grid's first cell must be this media. Its id contains "&", so the URL has to be
        // query-escaped to come back whole from getQueryParameter.
        server.addMedia(ann, "q&1", "image", "with its own query");
        signedInAsAnn();
        start();
        openFromGrid(0);
        click("Google");
        Uri google = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals(server.imageUrl("q&1") + "?size=640", google.getQueryParameter("image_url"));
        click("TinEye");
        Uri tineye = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals(server.imageUrl("q&1") + "?size=640", tineye.getQueryParameter("url"));
    }

    @Test
    public void aSavedDraftAppearsInTheDraftsTabAndOpens() {
        signedInAsAnn();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        OnePicView one = openFromGrid(0);
        ((EditText) one.findViewById(R.id.caption_text)).setText("my own words");
        click("Save draft");
        back();
        back();
        click("Drafts");
        RecyclerView drafts = activity.findViewById(R.id.drafts_list);
        waitFor("the draft", () -> drafts.getChildCount() == 1);
        // A draft title begins with the owner's username followed by an underscore.
        assertTrue(((android.widget.TextView) drafts.getChildAt(0).findViewById(R.id.draft_title)).getText().toString().startsWith("ann_"));
        assertNotNull(((ImageView) drafts.getChildAt(0).findViewById(R.id.draft_image)).getDrawable());
        click(drafts.getChildAt(0));
        OnePicView draft = shown(OnePicView.class);
        assertEquals("my own words", caption(draft));
        assertNotNull(pageImage(draft));
        // The draft's file on disk holds the fetched picture's pixels.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(draftImageFile(draft).getPath());
        assertEquals(server.colorOf("i1"), saved.getPixel(2, 2));
    }

    @Test
    public void favouriteAPictureAndUnfavouriteIt() {
        signedInAsAnn();
        start();
        OnePicView one = openFromGrid(0);
        // The star toggles the media in; opening the same media again and tapping it removes it.
        click(one.findViewById(R.id.favorited_view));
        back();
        back();
        click("Favourite pictures");
        RecyclerView favourites = shown(RecyclerView.class);
        waitFor("the favourite", () -> favourites.getChildCount() == 1);
        back();
        OnePicView again = openFromGrid(0);
        click(again.findViewById(R.id.favorited_view));
        back();
        back();
        click("Favourite pictures");
        assertEquals(0, shown(RecyclerView.class).getChildCount());
    }

    @Test
    public void aChosenCaptionIsFilledForThisMedia() {
        signedInAsAnn();
        start();
        // For the signed-in user U, $username becomes "@U", $taggedusername becomes "#U" (so
        // "#$taggedusername" gives "##U"), and $originalcaption becomes the post's caption.
        com.bralerex.picstagrab.frontpage.captions.manager.CaptionsManager.getManager()
                .addCaption("credit", "by $username #$taggedusername: $originalcaption");
        OnePicView one = openFromGrid(0);
        click("Caption");
        click("credit");
        assertEquals("by @ann ##ann: hello from ann", caption(one));
    }

    @Test
    public void theBannerShowsWhileAdsAreOnAndGoesAfterANoAdsRestore() {
        signedInAsAnn();
        start();
        OnePicView one = openFromGrid(0);
        assertEquals(View.VISIBLE, one.findViewById(R.id.ad_banner).getVisibility());
        assertEquals("Ad", text("Ad").getText().toString());
        // The activity is destroyed and the no_ads item granted before the next start, so the
        // banner's absence shows the purchase is read at start.
        controller.pause().stop().destroy();

        IabHelper.giveOwnedItem("no_ads");
        start();
        OnePicView noAds = openFromGrid(0);
        assertEquals(View.GONE, noAds.findViewById(R.id.ad_banner).getVisibility());
    }

    @Test
    public void sharedMediaLandInRecentPictures() throws Exception {
        // Only the bare link is copied, with no other text around it.
        copy(server.link(video));
        start();
        click("Use copied share URL");
        pageHandsOverItsPost(video);
        back();
        back();
        click("Recent pictures");
        RecyclerView recents = shown(RecyclerView.class);
        waitFor("the recent picture", () -> recents.getChildCount() == 1);

        com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager manager =
                com.bralerex.picstagrab.frontpage.media.subviews.recent.RecentPicturesManager.getManager(activity);
        // Adds 100 more posts after the video, idling the main looper after each one so each
        // addition finishes before the next.
        for (int i = 0; i < 100; i++) {
            manager.addMedia(sharedPost(server.addMedia(ann, "r" + i, "image", "seen " + i)));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // Trace: 1 video plus 100 images is 101 additions, and 100 remain. The video, added first,
        // is the one removed, while r0, the oldest image, stays.
        assertEquals(100, manager.getRecentMedia().size());
        assertFalse(manager.hasMedia("v1"));
        assertTrue(manager.hasMedia("r0"));
    }

    @Test
    public void aSharedPostSurvivesParcelling() throws Exception {
        MediaModel shared = sharedPost(video);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shared.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first value written.
        parcel.setDataPosition(0);
        MediaModel back = MediaModel.CREATOR.createFromParcel(parcel);
        assertEquals("ann", back.getUsername());
        assertTrue(back.isVideo());
    }
}
