package com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Manager for controlling the favorite pictures, stores pictures in a file, does this asynchronously
 * and is initialized when the first request to the manager is made.
 */
public class FavoritePicturesManager {

    /**
     * The old path is the source for the one-time directory move at startup; the new path includes
     * the configured subdirectory.
     */
    private static final String FAVORITES_PATH = Environment.getExternalStorageDirectory() + AppConfig.getConfigSubdir() + "/FavoritePictures/";
    private static final String OLD_FAVORITES_PATH = Environment.getExternalStorageDirectory() + "/Picstagrab/FavoritePictures/";
    private static FavoritePicturesManager sharedManager;
    private Subscription settingsChangedSubscription = Subscriptions.empty();
    /**
     * A single worker thread runs the initial load and every write in submission order, so a write
     * never overlaps the startup read or another write.
     */
    ExecutorService fileService = Executors.newFixedThreadPool(1);

    private Map<String, FavoritePicturesModel> favorites = new HashMap<>();
    private boolean separateByUser;

    /**
     * Reads the separate-by-user preference once here; later changes arrive only through the
     * settings signal.
     */
    private FavoritePicturesManager(Context context) {
        separateByUser = PicstagrabPrefs.get(context.getApplicationContext()).shouldSeparateFavsByUser();

        // Initialize stuff, create dir if not exists and read favorites from file
        // Run in another thread since we use the file system which might slow down app startup
        fileService.submit(() -> {
            if(AppConfig.needToCheckDirs()) {
                PicstagrabUtil.moveDirectory(OLD_FAVORITES_PATH, FAVORITES_PATH);
            }

            readFavoritesFromFile();
            DataChangedSignal.favoritePicturesChanged();
        });

        listenToSettingsChanged();
    }

    /**
     * Lazily created singleton with no locking; it is meant to be called from one thread, such as
     * the main thread. The favorites map itself is only touched under the manager's lock, since
     * the file thread reads it in.
     */
    public static FavoritePicturesManager getManager(Context context) {
        if (sharedManager == null) {
            sharedManager = new FavoritePicturesManager(context);
        }

        return sharedManager;
    }

    private String getFileName() {
        return FAVORITES_PATH + "/favoritePictures.fav";
    }

    private void createFavoriteDirIfNotExists() {
        File dir = new File(FAVORITES_PATH);
        if (!dir.exists()) {
            // mkdirs also creates the parent config folder; a failure is only logged.
            if (!dir.mkdirs()) {
                Log.d("FAVORITES", "Failed to create directory");
            }
        }
    }

    /**
     * Subscribes to events for when the user changes the separateByUser setting
     */
    private void listenToSettingsChanged() {
        settingsChangedSubscription = SettingChangedSignal.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SettingChangedSignal::isSeparateFavsChanged)
                .subscribe(this::settingsChanged);
    }

    private void settingsChanged(SettingChangedSignal signal) {
        separateByUser = signal.getBoolVal();
    }

    /**
     * Reads favorites from JSON file and stores them in this.favorites
     */
    private synchronized void readFavoritesFromFile() {
        createFavoriteDirIfNotExists();
        // Clearing first makes a missing or unreadable file yield an empty favorites map.
        favorites.clear();
        File file = new File(getFileName());
        if (file.exists()) {
            try (FileInputStream is = new FileInputStream(file.getPath())) {
                ByteArrayOutputStream fileContent = new ByteArrayOutputStream();

                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    // The bytes are decoded once, whole, with the default charset, so a
                    // multi-byte character split across chunks stays intact.
                    fileContent.write(buffer, 0, len);
                }

                FavoritePicturesModel[] fileModels = JsonHelper.parse(fileContent.toString(), FavoritePicturesModel[].class);

                // Entries are keyed by media id, so a duplicate id in the file keeps the last one
                // read. An empty file gives no entries.
                for (FavoritePicturesModel model : fileModels != null ? fileModels : new FavoritePicturesModel[0]) {
                    // Make sure we don't allow Favorites with no media model
                    if (model.getMediaModel() != null) {
                        favorites.put(model.getMediaModel().getMediaId(), model);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.d("FAVORITES", "file not found " + file.getPath());
            } catch (IOException e) {
                Log.d("FAVORITES", "ioexception");
            }
        }
    }

    /**
     * Serializes this.favorites and saves them to FileSystem as string
     */
    private void writeFavoritesToFile() {
        fileService.submit(() -> {
            // The map is serialized under the manager's lock, so no change can come in the middle.
            String json;
            synchronized (FavoritePicturesManager.this) {
                json = JsonHelper.write(favorites.values());
            }
            try (FileOutputStream os = new FileOutputStream(getFileName(), false)) {
                // Opens with append set to false, so each write replaces the whole file with the
                // current map.
                os.write(json.getBytes());

            } catch (FileNotFoundException exc) {
                Log.d("FAVORITES", "Could not open file for output");
            } catch (IOException exc) {
                Log.d("FAVORITES", "Could not write to file");
            }
        });
    }

    // PUBLIC METHODS

    /**
     * Returns a list containing all the favorite pictures for a specific user, or all users
     * depending on the separateByUser settings.
     * @param username The id of the active user
     * @return all favorite media for the active user
     */
    public synchronized ArrayList<MediaModel> getFavorites(String username) {
        ArrayList<MediaModel> favs = new ArrayList<>();

        for (FavoritePicturesModel model : favorites.values()) {

            // With separation off, every stored favorite is returned regardless of user; with it
            // on, entries tagged with the all-users marker are returned for everyone.
            if (separateByUser) {
                if (model.isForUser(username)) {
                    favs.add(model.getMediaModel());
                }
            } else {
                favs.add(model.getMediaModel());
            }
        }

        return favs;
    }

    /**
     * Adds a media item to the favorites. If the media is already a favorite, the user
     * (or all users) is added to the existing entry instead.
     * @param username The id of the active user adding this favorite
     * @param media The media to make favorite
     */
    public synchronized void addFavoriteMedia(String username, MediaModel media) {
        if (media == null || !media.hasMediaId()) {
            return;
        }

        // Adding a user to an existing entry is written and signalled like a new favorite.
        if (favorites.containsKey(media.getMediaId())) {
            FavoritePicturesModel existingModel = favorites.get(media.getMediaId());

            if (separateByUser) {
                // Add the user to the existing favorite
                if (!existingModel.isForUser(username)) {
                    if (!username.isEmpty()) {
                        existingModel.addUsername(username);
                    } else {
                        // No username given, allow all users access to the favorite.
                        existingModel.addUsername(FavoritePicturesModel
                                .ALL_USERS_INDICATOR);
                    }
                }
            } else {
                // Not separating by user, to let the model known it's accessible for everybody
                if (!existingModel.isForUser(FavoritePicturesModel.ALL_USERS_INDICATOR)) {
                    existingModel.addUsername(FavoritePicturesModel.ALL_USERS_INDICATOR);
                }
            }
            writeFavoritesToFile();
            DataChangedSignal.favoritePicturesChanged();
        } else {
            // Stores a copy made from the given media rather than the caller's object.
            MediaModel modelCopy = new MediaModel(media);
            // An empty username is stored as the all-users marker, so the favorite is visible to
            // every user.
            String theUsername = username.isEmpty() ? FavoritePicturesModel.ALL_USERS_INDICATOR : username;
            FavoritePicturesModel model = new FavoritePicturesModel
                    (theUsername, modelCopy);

            favorites.put(media.getMediaId(), model);
            writeFavoritesToFile();
            DataChangedSignal.favoritePicturesChanged();
        }
    }

    /**
     * Removes a favorite from the manager
     * @param mediaId The id of the media to remove
     */
    public synchronized void removeFavorite(String mediaId, String username) {
        if (mediaId == null || mediaId.isEmpty()) {
            return;
        }

        if (favorites.containsKey(mediaId)) {
            FavoritePicturesModel model = favorites.get(mediaId);
            // A single-entry list that matches the user, or holds the all-users marker, drops the
            // whole favorite; otherwise only this username is removed.
            if (model.isLastEntry(username)) {
                // This is the last entry, simply remove it
                favorites.remove(mediaId);
            } else {
                // Remove the username from the model's users
                model.removeUsername(username);
            }

            writeFavoritesToFile();
            DataChangedSignal.favoritePicturesChanged();
        }
    }

    public synchronized boolean isMediaFavorited(String mediaId, String username) {
        if (mediaId == null || mediaId.isEmpty()) {
            return false;
        }

        boolean favorited = favorites.containsKey(mediaId);

        if (favorited) {
            FavoritePicturesModel model = favorites.get(mediaId);

            // With separation off, any stored entry counts as favorited for every user.
            if (!separateByUser) {
                // We don't have separateByUser setting on, so we can always return true here
                return true;
            }

            favorited = model.isForUser(username);
        }

        return favorited;
    }
}
