/*
 * Saves media to the device and builds share and view intents for it. Images go into MediaStore
 * through this class's insertImage or the platform's, and videos are downloaded into a downloads
 * folder and then passed to the media scanner. Results often arrive later through the downloadDone
 * or IntentReady callbacks: image downloads are observed on the main thread, and video results
 * come from the scanner callback. Every image share writes its bytes to the same temporary file
 * before inserting them, so that file holds only the latest shared image.
 */
package com.bralerex.picstagrab.frontpage.media;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.IGApiManager;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.datamodels.MediaModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.android.schedulers.AndroidSchedulers;

public class MediaManager {

    /**
     * Built at class load from the external storage root and the configured subdirectory; both
     * video downloads and the temporary share file live here.
     */
    private static final String IMAGE_LOCATION = Environment.getExternalStorageDirectory() + AppConfig.getConfigSubdir() +"/downloads";
    private static final String TMP_IMAGE_LOCATION = IMAGE_LOCATION + "/tmpPicstagrabshare.jpg";

    private static void createPicstagrabDirIfNotExists() {
        fixMediaDir();
        File file = new File(IMAGE_LOCATION);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("MEDIA", "Failed to create directory " + IMAGE_LOCATION);
            }
        }
    }

    /**
     * Chooses among three paths: an image without a cached bitmap, an image with one, and a video.
     * Media flagged as video always takes the last path, even when it carries a bitmap, because
     * the first two require a non-video. done may be null, and each path calls it at most once.
     */
    public static void downloadMedia(MediaModel media, Context context, downloadDone done){
        ContentResolver cr = context.getContentResolver();
        createPicstagrabDirIfNotExists();

        Bitmap bitmap = media.getImage();
        // Images without a cached bitmap are fetched from their high-res URL, from the web or
        // through the content resolver; videos go to saveVideo instead.
        if (bitmap == null && !media.isVideo()) {
            String url = media.getHighResUrl();
            // The decode and insert happen in map, before observeOn, so only the callback is moved
            // to the main thread. This insert uses the platform's
            // MediaStore.Images.Media.insertImage, not the one in this class.
            if (url.startsWith("http")) {
                IGApiManager.get().getRawImageLoaderService().downloadImage(url)
                        .map(data -> MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeByteArray(data, 0, data.length), "" + media.getMediaId(), media.getCaption()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(path -> {
                            if (done != null) {
                                done.onDone(path != null, path);
                            }
                        }, error -> {
                            if (done != null) {
                                done.onDone(false, null);
                            }
                        });
                // Returning here keeps the synchronous resolver path below from running; the
                // result arrives later through done.
                return;
            }
            try {
                // URLs that do not start with "http" are read through the content resolver. In
                // this case done runs synchronously on the caller's thread.
                bitmap = MediaStore.Images.Media.getBitmap(
                        cr,
                        Uri.parse(url));
                String path = MediaStore.Images.Media.insertImage(cr, bitmap, "" + media.getMediaId(), media.getCaption());
                if (done != null) {
                    done.onDone(path != null, path);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (done != null) {
                    done.onDone(false, null);
                }
            }
        } else if (bitmap != null && !media.isVideo()){
            // A cached bitmap is inserted as it is, with no download.
            String path = MediaStore.Images.Media.insertImage(cr, bitmap, "" + media.getMediaId(), media.getCaption());
            if (done != null) {
                done.onDone(path != null, path);
            }
        } else if (media.isVideo()) {
            saveVideo(media.getVideoUri().toString(), context, done);
        }
    }

    /**
     * Creates DCIM/Camera under the external storage root when it is missing; the result of mkdirs
     * is ignored.
     */
    static void fixMediaDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaDir = new File(sdcard, "DCIM/Camera");
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }
        }
    }

    private static void saveVideo(String url, Context context, downloadDone done){
        ContentValues contentValues = new ContentValues(2);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri parsed = Uri.parse(url);
        // The file lands in the downloads folder with a name like "1700000000000clip.mp4".
        final String path = IMAGE_LOCATION + "/" + System.currentTimeMillis() + parsed.getLastPathSegment();

        // On success the file is announced to the scanner, and done receives the scanner's result.
        // On error, done receives false with the service error message in place of a URL; the
        // share flow copies that text into its clipboard message. Completion only logs.
        IGApiManager.get().getVideoLoaderService().downloadVideo(context, url, path).subscribe(file -> {
            Log.d("VIDEO", "Downloaded ok to path " + path + " with local file " + file);

            Uri videoFile = Uri.parse("file://" + path);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoFile));
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{path},
                    null,
                    (s, uri) -> {
                        // A file the scanner could not add comes with no uri.
                        if (done != null) {
                            done.onDone(uri != null, uri != null ? uri.toString() : null);
                        }
                    });


        }, error -> {
            ServiceError err = (ServiceError)error;
            Log.d("VIDEO", "Failed to download " + err.getErrorMessage());
            if(done != null){
                done.onDone(false, err.getErrorMessage());
            }
        }, () -> {
            videoDownloadCompleted();
        });

    }

    /**
     * Unlike the other helpers this is an instance method. It only asks the scanner to index the
     * given file and reports nothing back.
     */
    public void galleryAddPic(String pathToFile, Context context){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(pathToFile);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static void videoDownloadCompleted(){
        Log.d("VIDEO", "Download completed");
    }

    /**
     * Scales the source to the requested size. For example, a 200×100 source with width and height
     * 50 gives scaleX 0.25 and scaleY 0.5. The result is stored as a thumbnail row linked to image
     * id, and its JPEG bytes are written to that row. Returns null if writing throws IOException.
     * The extra MIME and date columns are added only on Q and later.
     */
    private static final Bitmap storeThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind){
        Matrix matrix = new Matrix();
        float scaleX = width / source.getWidth();
        float scaleY = height / source.getHeight();

        matrix.setScale(scaleX, scaleY);

        Bitmap thumbnail = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ContentValues values = new ContentValues(7);

        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int)id);

        values.put(MediaStore.Images.Thumbnails.HEIGHT, thumbnail.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, thumbnail.getWidth());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {
            OutputStream thumbOut = cr.openOutputStream(url);

            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return thumbnail;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /**
     * The FileInputStream is opened only so that an unreadable path throws FileNotFoundException
     * to the caller; getShareMediaIntent relies on this to fall back to inserting the bitmap. The
     * file is then decoded, passed to the bitmap overload and recycled. Any other failure, or a
     * file that does not decode, returns null.
     */
    public static final String insertImage(ContentResolver cr,
                                           String source,
                                           String title,
                                           String description, byte[] data) throws FileNotFoundException {
        FileInputStream f = new FileInputStream(source);
        String url = null;
        try {
            Bitmap bm = BitmapFactory.decodeFile(source);
            if(bm != null){
                url = insertImage(cr, bm, title, description, data);
                bm.recycle();
            }
        } catch (Exception e) {
        } finally {
            try {
                f.close();
            } catch (IOException e) {
            }
        }
        return url;
    }

    /**
     * Inserts a MediaStore row with title, description and JPEG MIME type, then writes imageData
     * when given; this keeps the original bytes and avoids recompressing. Otherwise it writes the
     * bitmap as JPEG at quality 100. Returns the new content URI as a string. After an insert, a
     * null source or any exception deletes the row again and returns null.
     */
    public static final String insertImage(ContentResolver cr,
                                           Bitmap source,
                                           String title,
                                           String description, byte[] imageData)
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        String url = null;
        Uri imagePath = null;

        try {
            imagePath = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = cr.openOutputStream(imagePath);
                try {
                    if(imageData!=null){
                        imageOut.write(imageData);
                    } else {
                        source.setHasAlpha(true);
                        source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                    }
                } finally {
                    imageOut.close();
                }

                // Before Q, a micro thumbnail is built from the mini one; from Q, loading a
                // thumbnail checks the written image, and failure deletes the row.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // parseId reads the numeric id at the end of the content URI returned by
                    // insert; the thumbnail calls use it to find the image.
                    long id = ContentUris.parseId(imagePath);

                    Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    storeThumbnail(cr, miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                } else {
                    try {
                        cr.loadThumbnail(imagePath, new Size(50, 50), null);
                    } catch (IOException e){
                        cr.delete(imagePath, null, null);
                        imagePath = null;
                    }
                }
            } else {
                Log.e("IMAGE", "Failed to create thumbnail, removing original");
                cr.delete(imagePath, null, null);
                imagePath = null;
            }
        } catch (Exception e) {
            Log.e("IMAGE", "Failed to insert image", e);
            if (imagePath != null) {
                cr.delete(imagePath, null, null);
                imagePath = null;
            }
        }

        if (imagePath != null)
            url = imagePath.toString();

        return url;
    }


    /**
     * success is false on any failure. mediaUrl is then null for images, or the service error
     * message when a video download fails.
     */
    public interface downloadDone{
        void onDone(boolean success, String mediaUrl);
    }

    /**
     * Receives null when no intent could be built.
     */
    public interface IntentReady{
        void ready(Intent i);
    }

    /**
     * Returns true only when an image intent was delivered synchronously. Download paths return
     * false, and the intent may still arrive later through readyCallback, so callers must rely on
     * the callback. instagramOnly pins each built intent to a single app package.
     */
    public static boolean getShareMediaIntent(MediaModel media, Context context, IntentReady readyCallback, boolean instagramOnly){
        createPicstagrabDirIfNotExists();
        ContentResolver cr = context.getContentResolver();
        Bitmap bitmap = media.getImage();

        if (!media.isVideo()) {
            if (bitmap == null) {
                String url = media.getHighResUrl();
                // A picture from the web is fetched first; the share goes on with its bytes.
                if (url.startsWith("http")) {
                    // The downloaded bytes and the decoded bitmap are stored on media before the
                    // recursive call. On the second pass the bitmap is set and getImageData is
                    // non-null, so the original bytes are shared without recompression. Bytes that
                    // do not decode end in ready(null).
                    IGApiManager.get().getRawImageLoaderService().downloadImage(url)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(data -> {
                                media.setImageData(data);
                                media.setImage(BitmapFactory.decodeByteArray(data, 0, data.length));
                                if (media.getImage() != null) {
                                    getShareMediaIntent(media, context, readyCallback, instagramOnly);
                                } else if (readyCallback != null) {
                                    readyCallback.ready(null);
                                }
                            }, error -> {
                                if (readyCallback != null) {
                                    readyCallback.ready(null);
                                }
                            });
                    // False here means only that the intent is not ready yet.
                    return false;
                }
                // A non-http URL is read synchronously through the resolver; a read failure
                // returns false.
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            cr,
                            Uri.parse(url));
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // Stored original bytes take priority; only without them is the bitmap compressed to
            // JPEG at quality 100.
            byte[] buf = media.getImageData();
            if (buf == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.setHasAlpha(true);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                buf = out.toByteArray();
            }

            // The bytes are written to the temporary file first. The path overload then opens and
            // decodes that file, and the same bytes are written again into the MediaStore row.
            if(bitmap != null && saveImageToFile(buf)){
                String path = null;
                try {
                    path = insertImage(context.getContentResolver(), TMP_IMAGE_LOCATION, "shared to IG", "By Picstagrab", buf);
                } catch (FileNotFoundException e) {
                    // The temp file could not be opened, insert from the bitmap instead
                    path = insertImage(context.getContentResolver(), bitmap, "shared to IG", "By Picstagrab", buf);
                }

                // path is the content URI string of the new MediaStore row, and it becomes the
                // stream extra of the share intent.
                if (path != null) {
                    Intent i = getShareImageIntent(path);
                    if (instagramOnly)
                        i.setPackage("com.instagram.android");

                    if (readyCallback != null)
                        readyCallback.ready(i);
                    return true;
                } else {
                    if (readyCallback != null) {
                        readyCallback.ready(null);
                    }
                    return false;
                }
            }
        } else if (media.getVideoUri().getScheme().equals("content")) {
            Intent i = getShareVideoIntent(media.getVideoUri().toString());
            if (instagramOnly)
                i.setPackage("com.instagram.android");

            if (readyCallback != null)
                readyCallback.ready(i);
        } else {
            // Video is not a content: URI, download it to media folder
            // Then call sharing Intent from there
            saveVideo(media.getVideoUri().toString(), context, new downloadDone() {
                @Override
                public void onDone(boolean finished, String path) {
                    if (finished) {
                        Intent i = getShareVideoIntent(path);
                        if (instagramOnly)
                            i.setPackage("com.instagram.android");

                        if (readyCallback != null)
                            readyCallback.ready(i);
                    } else {
                        (new Handler(context.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText("share", "Failed to save video from url " +
                                        media.getVideoUri().toString() +
                                        " error is " +
                                        path));
                                if (readyCallback != null) {
                                    readyCallback.ready(null);
                                }
                            }
                        });
                    }
                }
            });
        }
        return false;
    }

    /**
     * Always targets the single temporary share file, overwriting what the previous share left
     * there.
     */
    private static boolean saveImageToFile(byte[] bytes){
        return saveImageToFile(bytes, TMP_IMAGE_LOCATION);
    }

    /**
     * Returns false if opening, writing or closing throws; otherwise returns true after the
     * buffered bytes are flushed.
     */
    private static boolean saveImageToFile(byte[] bytes, String filePath) {

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            fos = new FileOutputStream(filePath);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            Log.d("MEDIA", "Downloading image to file " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static Intent getShareImageIntent(String path){
        return getShareIntent(path, "image/*");
    }

    private static Intent getShareVideoIntent(String path){
        return getShareIntent(path, "video/*");
    }

    /**
     * The path is parsed as given, so it must already be a URI string such as a content URI. Each
     * call also makes sure the media folders exist.
     */
    private static Intent getShareIntent(String path, String type){
        createPicstagrabDirIfNotExists();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

        return share;
    }

    /**
     * A non-empty mediaLink is opened as it is. Otherwise an app-scheme URI is built from mediaId;
     * for mediaId 123 it ends in media?id=123. Both forms are pinned to one app package.
     */
    public static Intent getViewMediaInIgIntent(String mediaId, String mediaLink){
        Intent i;
        if (mediaLink == null || mediaLink.isEmpty()) {
            String path = "instagram://media?id=" + mediaId;
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        } else {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaLink));
        }
        i.setPackage("com.instagram.android");
        return i;
    }

    /**
     * Unlike the media intent, this one sets no package, so any app handling the scheme may open
     * it.
     */
    public static Intent getViewUserInIgIntent(String username){
        return new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=" + username));
    }
}
