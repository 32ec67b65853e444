/*
 * Robolectric tests of the igservice layer against a local InstagramServer started for each test.
 * setUp adds two users and seven posts, points PicstagrabServicePrefs at the server with ann's
 * token, and builds the services through IGApiManager.initService. The helpers await and
 * awaitError subscribe a TestSubscriber and block until the request ends. await also runs the main
 * looper, because the image loader hands its answers to that thread. The tests cover the signed-in
 * user, paging through media, a single post, user and tag search, image and video downloads,
 * bitmap loading and raw page text. They also check the errors for a bad token and a non-JSON
 * body, and that cancelling one service's requests leaves another's running.
 */
package com.bralerex.igservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.DO.media.MediaDO;
import com.bralerex.igservice.DO.messages.IGMediaMessage;
import com.bralerex.igservice.DO.search.SearchTagsDO;
import com.bralerex.igservice.interfaces.IGApiServiceInterface;
import com.bralerex.igservice.utils.PicstagrabServicePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import instagram.standin.InstagramServer;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service layer as the app uses it: IGApiManager.initService, then the service getters,
 * against the stand-in Instagram server.
 */
@RunWith(RobolectricTestRunner.class)
public class IGServiceTest {

    private InstagramServer server;
    private InstagramServer.User ann;
    private IGApiServiceInterface api;

    @Before
    public void setUp() throws Exception {
        server = new InstagramServer();
        // ann has id "11"; the second user is named "annabel" so that searching "ann" matches two
        // users.
        ann = server.addUser("11", "ann", "token-ann");
        server.addUser("22", "annabel", "token-annabel");
        // Seven posts, m1 to m7, all by ann and tagged "sunset". Only m2 is a video. The tag's
        // count is therefore 7.
        for (int i = 1; i <= 7; i++) server.addMedia(ann, "m" + i, i == 2 ? "video" : "image", "caption " + i, "sunset");
        server.start();
        // These are static fields shared by every test. setUp sets both again each time, so the
        // bad-token test doesn't affect later tests.
        PicstagrabServicePrefs.apiBaseUrl = server.baseUrl();
        PicstagrabServicePrefs.currentApiToken = ann.token;
        api = IGApiManager.initService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server so that the next test's setUp starts a new one with fresh data.
        server.stop();
    }

    /** Waits for a request to complete and gives its last value, idling the main looper for the image loader. */
    static <T> T await(Observable<T> observable) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // At most 1000 rounds of 10 ms looper time plus a 10 ms sleep, about 20 s in real time.
        // The loop ends early on completion or on an error. The main looper has to be idled by
        // hand because Robolectric doesn't run it by itself.
        for (int i = 0; i < 1000 && subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        subscriber.assertNoErrors();
        List<T> values = subscriber.getOnNextEvents();
        // The last value is returned; if the request ended with no value, this get throws.
        return values.get(values.size() - 1);
    }

    static Throwable awaitError(Observable<?> observable) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // Unlike await, this does not idle the main looper, so it suits only requests whose error
        // arrives without that thread.
        subscriber.awaitTerminalEvent();
        // Exactly one error event is expected.
        assertEquals(1, subscriber.getOnErrorEvents().size());
        return subscriber.getOnErrorEvents().get(0);
    }

    @Test
    public void requestSelfGivesTheSignedInUser() {
        assertEquals("ann", await(api.getUserService().requestSelf()).getUser().getUsername());
    }

    @Test
    public void mediaListIsPagedByNextUrlToTheEnd() {
        // Starts with the relative path of ann's recent media, then follows each page's next_url
        // until it is null.
        IGMediaMessage page = await(api.getMediaService().requestMediaList("/v1/users/self/media/recent"));
        List<String> ids = new ArrayList<>();
        while (true) {
            for (MediaDO m : page.getMedia()) ids.add(m.getMediaId());
            if (page.getPagination().getNext_url() == null) break;
            page = await(api.getMediaService().requestMoreData(page.getPagination().getNext_url()));
        }
        // Newest first, m7 down to m1; with no gap or repeat, this shows the pages join up
        // exactly.
        assertEquals(List.of("m7", "m6", "m5", "m4", "m3", "m2", "m1"), ids);
    }

    @Test
    public void mediaWithIdKeepsItsParts() {
        MediaDO video = await(api.getMediaService().requestMediaWithId("m2")).getMedia();
        assertTrue(video.isVideo());
        assertEquals("caption 2", video.getCaption());
        assertEquals("ann", video.getUsername());
        // The video URI is the server's URL for m2 with "?size=640" appended.
        assertEquals(server.videoUrl("m2") + "?size=640", video.getVideoUri());
    }

    @Test
    public void searchesFindUsersAndTags() {
        // "ann" matches both "ann" and "annabel", hence 2.
        assertEquals(2, await(api.getSearchUserService().searchForUser("ann")).getUsers().length);
        // "sun" finds the "sunset" tag, whose count 7 comes from the seven posts made in setUp.
        SearchTagsDO tag = await(api.getSearchTagsService().searchForTag("sun")).getTags()[0];
        assertEquals("sunset", tag.getTag());
        assertEquals(7, tag.getCount());
    }

    @Test
    public void downloadImageGivesThePictureBytes() {
        byte[] png = await(api.getRawImageLoaderService().downloadImage(server.imageUrl("m3")));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The decoded bytes must carry the colour that the server gives m3, which shows the bytes
        // are that image's.
        assertEquals(server.colorOf("m3"), bitmap.getPixel(1, 1));
    }

    @Test
    public void downloadVideoWritesTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        String path = await(api.getVideoLoaderService().downloadVideo(RuntimeEnvironment.getApplication(),
                server.videoUrl("m2"), file.getPath()));
        assertEquals(file.getPath(), path);
        // "ftyp" is the first box name in an MP4 file. ISO-8859-1 maps each byte to one char, so
        // searching the string searches the bytes.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("ftyp"));

        // Without a file named, the video goes to the app's own folder, made when missing.
        String byDefault = await(api.getVideoLoaderService().downloadVideo(RuntimeEnvironment.getApplication(), server.videoUrl("m2")));
        // Here no target path is given; the returned path must point to a file whose bytes contain
        // "m2".
        assertTrue(new String(Files.readAllBytes(new File(byDefault).toPath()), "ISO-8859-1").contains("m2"));
    }

    @Test
    public void loadGivesABitmap() {
        Bitmap bitmap = await(api.getImageLoaderService().load(server.imageUrl("m4"))).getBitmap();
        assertEquals(server.colorOf("m4"), bitmap.getPixel(2, 2));
    }

    @Test
    public void requestUrlGivesThePageText() {
        // The server's answer contains the requested path, so the test checks that the page text
        // is returned as is.
        assertTrue(await(api.getWebservice().requestUrl(server.baseUrl() + "/search?url=x")).contains("/search?url=x"));
    }

    @Test
    public void badTokenGivesAServiceError() {
        // A token that the server does not know must give a ServiceError rather than a user.
        PicstagrabServicePrefs.currentApiToken = "stolen";
        assertTrue(awaitError(api.getUserService().requestSelf()) instanceof ServiceError);
    }

    @Test
    public void aBodyThatIsNotJsonGivesAnError() {
        Throwable error = awaitError(api.getMediaService().requestMoreData(server.baseUrl() + "/not-json"));
        // A body that is not JSON must arrive as a ServiceError whose message names "ParseError".
        assertTrue(((ServiceError) error).getErrorMessage().contains("ParseError"));
    }

    @Test
    public void cancellingUserRequestsLeavesMediaRequests() {
        TestSubscriber<IGMediaMessage> media = new TestSubscriber<>();
        api.getMediaService().requestMediaList("/v1/users/self/media/recent").subscribe(media);
        // Cancelling the user service right after the media request starts must still let the
        // media request deliver its one page within 5 s.
        api.getUserService().cancelRequests();
        media.awaitTerminalEvent(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, media.getOnNextEvents().size());
    }
}
