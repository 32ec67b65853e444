package com.bralerex.picstagrab.frontpage.media.subviews.recent;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.bralerex.igservice.JsonHelper;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.datamodels.MediaModel;
import com.bralerex.picstagrab.signals.DataChangedSignal;
import com.bralerex.picstagrab.signals.SettingChangedSignal;
import com.bralerex.picstagrab.util.PicstagrabPrefs;
import com.bralerex.picstagrab.util.PicstagrabUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Manager for controlling the recent pictures, stores pictures in a file asynchronously, much similar
 * to how the Favorites are managed.
 * Also this Activates and deactivates depending on the settings set by the user.
 */
public class RecentPicturesManager {

    private static final String RECENTS_PATH = Environment.getExternalStorageDirectory() + AppConfig.getConfigSubdir() + "/Recents/";
    private static final String OLD_RECENTS_PATH = Environment.getExternalStorageDirectory() + "/Recents/";
    private static RecentPicturesManager sharedManager;

    // If set to 0, no recent views will be stored
    private int maxElements;
    private Subscription settingsChangedSubscription = Subscriptions.empty();
    ExecutorService fileService = Executors.newFixedThreadPool(1);

    // Map from media id to the recently viewed media, only touched under the manager's lock since
    // the file thread reads it in
    Map<String, RecentMediaModel> recentMedia = new HashMap<>();

    private RecentPicturesManager(Context context) {
        if (PicstagrabPrefs.get(context.getApplicationContext()).shouldRememberRecent()) {
            // Recents are enabled
            maxElements = 100;
        } else {
            maxElements = 0;
        }

        // Initialize the array of things coming from JSON file
        // Run in another thread since we use the file system which might slow down app startup
        fileService.submit(() -> {
            if(AppConfig.needToCheckDirs()) {
                PicstagrabUtil.moveDirectory(OLD_RECENTS_PATH, RECENTS_PATH);
            }

            readRecentsFromFile();
            DataChangedSignal.recentsChanged();
        });

        listenToSettingsChanged();
    }

    /**
     * Subscribes to events for when the user changes from allowing max X items, to not allowing any items.
     * Also for when the user wants to allow recently viewed items
     */
    private void listenToSettingsChanged() {
        settingsChangedSubscription = SettingChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SettingChangedSignal::isRememberRecentsChanged)
                .subscribe(this::settingsChanged);
    }

    private synchronized void settingsChanged(SettingChangedSignal signal) {
        if (signal.getBoolVal()) {
            // The user has turned on recents, set the max possible
            maxElements = 100;
        } else {

            // The user has disabled recents, reset and write to file (will overwrite the stored file)
            maxElements = 0;
            recentMedia.clear();
            writeRecentsToFile();
        }
    }


    public static RecentPicturesManager getManager(Context context) {
        if (sharedManager == null) {
            sharedManager = new RecentPicturesManager(context);
        }

        return sharedManager;
    }

    private String getFileName() {
        // RECENTS_PATH already ends with a slash, so no separator is added here.
        return RECENTS_PATH + "media.recent";
    }

    private void createRecentsDirIfNotExists() {
        // Setup file path to where to store media.recent
        File dir = new File(RECENTS_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("RECENTS", "Failed to create directory");
            }
        }
    }

    /**
     * Reads the recents from JSON file and stores them into this class' recentMedia map
     */
    private synchronized void readRecentsFromFile() {
        createRecentsDirIfNotExists();
        recentMedia.clear();

        // With recents disabled, the map stays empty and the file is neither created nor read.
        if (maxElements > 0) {
            File file = new File(getFileName());
            if (!file.exists()) {
                try {
                    // Creates an empty file for the read below to find. An empty file yields no
                    // array from the parser, and so no entries.
                    file.createNewFile();
                } catch (Exception e) {
                    Log.d("RECENTS", "Could not create file " + file.getPath());
                }
            }

            if (file.exists()) {
                try (FileInputStream is = new FileInputStream(file.getPath())) {
                    ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        // Decoded once, whole, so no multi-byte character is split.
                        fileContent.write(buffer, 0, len);
                    }

                    RecentMediaModel[] fileModels = JsonHelper.parse(fileContent.toString(), RecentMediaModel[].class);

                    for (RecentMediaModel model : fileModels != null ? fileModels : new RecentMediaModel[0]) {
                        recentMedia.put(model.getMediaId(), model);
                    }
                } catch (FileNotFoundException e) {
                    Log.d("RECENTS", "file not found " + file.getPath());
                } catch (IOException e) {
                    Log.d("RECENTS", "ioexception");
                }
            }
        }
    }


    /**
     * Writes the recents to file on the file thread.
     */
    private void writeRecentsToFile() {
        fileService.submit(new Runnable() {
            @Override
            public void run() {
                // Recreates the directory before each write in case it was removed after startup.
                createRecentsDirIfNotExists();
                // Serialized under the manager's lock, so no change can come in the middle.
                String json;
                synchronized (RecentPicturesManager.this) {
                    json = JsonHelper.write(recentMedia.values());
                }

                try (FileOutputStream os = new FileOutputStream(getFileName(), false)) {
                    os.write(json.getBytes());

                } catch( FileNotFoundException exc ) {
                    Log.d( "RECENTS", "Could not open file for output" );
                }
                catch( IOException exc )
                {
                    Log.d( "RECENTS", "Could not write to file" );
                }

                Log.d("RECENTS", "Wrote recents to file");
            }
        });
    }

    /**
     * Gets all recent media
     * @return copies of the recent media, most recently viewed first
     */
    public synchronized List<MediaModel> getRecentMedia() {
        List<MediaModel> recentMediaArray = new ArrayList<>();

        List<RecentMediaModel> mediaList = new ArrayList<>(recentMedia.values());

        // Sort the list by time of viewing, newest first
        Collections.sort(mediaList, (left, right) -> {
            if(left.getTimeOfViewing() < right.getTimeOfViewing()) return 1;
            else if(left.getTimeOfViewing() == right.getTimeOfViewing()) return 0;
            else return -1;
        });

        for (RecentMediaModel recentModel : mediaList) {
            // Returns new models built from the stored share data, so callers cannot modify the
            // stored entries.
            recentMediaArray.add(new MediaModel(recentModel.getMediaModel().getShareMediaDO()));
        }

        return recentMediaArray;
    }

    /**
     * Add a recent media
     * @param media the viewed media
     */
    public synchronized void addMedia(MediaModel media) {
        if (maxElements == 0) {
            return;
        }

        // Re-viewing an item replaces its entry with a new timestamp, moving it to the front.
        if (recentMedia.containsKey(media.getMediaId())) {
            // Already viewed this I guess, remove it then
            recentMedia.remove(media.getMediaId());
        }

        MediaModel mediaModelClone = new MediaModel(media.getShareMediaDO());
        RecentMediaModel recentMediaModel = new RecentMediaModel(mediaModelClone);

        recentMedia.put(media.getMediaId(), recentMediaModel);
        // Past the maximum, the entry viewed longest ago goes.
        if (recentMedia.size() > maxElements) {
            recentMedia.remove(Collections.min(recentMedia.values(),
                    (first, second) -> Long.compare(first.getTimeOfViewing(), second.getTimeOfViewing())).getMediaId());
        }

        writeRecentsToFile();
        DataChangedSignal.recentsChanged();
    }

    /**
     * Removes a recent media from the recent list
     * @param mediaId the id of the media to remove
     */
    public synchronized void removeMedia(String mediaId) {
        // An unknown id causes neither a write nor a signal.
        if (recentMedia.containsKey(mediaId)) {
            // Media exists, remove it
            recentMedia.remove(mediaId);
            writeRecentsToFile();
            DataChangedSignal.recentsChanged();
        }
    }

    /**
     * @param mediaId the id of the media to look for
     * @return true if the mediaId exists as a key
     */
    public synchronized boolean hasMedia(String mediaId) {
        return recentMedia.containsKey(mediaId);
    }
}
