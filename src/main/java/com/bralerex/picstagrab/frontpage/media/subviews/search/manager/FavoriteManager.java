/*
 * Keeps the user's favorite tags and users in a map, keyed by a "#" or "@" prefix plus the name,
 * and mirrors the whole map to one JSON file on external storage. The single instance comes from
 * getManager. Building it may first move the old favorites directory, then it loads the file. Each
 * add, and each remove that finds its key, rewrites the full file and then fires
 * DataChangedSignal.favoritesChanged(), so listeners can reread getFavorites.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search.manager;

import android.os.Environment;
import android.util.Log;

import com.bralerex.igservice.JsonHelper;
import com.bralerex.picstagrab.appconfig.AppConfig;
import com.bralerex.picstagrab.datamodels.search.FavoriteEntry;
import com.bralerex.picstagrab.datamodels.search.SearchEntry;
import com.bralerex.picstagrab.signals.DataChangedSignal;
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

public class FavoriteManager {

    /**
     * Resolved once, when the class loads, from the external storage root plus the configured
     * subdirectory; getFileName appends the file name to it.
     */
    private static final String FAVORITES_PATH = Environment.getExternalStorageDirectory().toString() + AppConfig.getConfigSubdir() + "/Favorites/";
    /**
     * Only read as the source of the directory move in the constructor.
     */
    private static final String OLD_FAVORITES_PATH = Environment.getExternalStorageDirectory().toString() + "/Picstagrab/Favorites/";

    private static FavoriteManager sharedManager;
    /**
     * The first call creates the instance, and that is also when the directory move and the file
     * read happen.
     */
    public static FavoriteManager getManager() {
        if (sharedManager == null) sharedManager = new FavoriteManager();
        return sharedManager;
    }

    private Map<String, FavoriteEntry> favorites;

    private FavoriteManager() {
        favorites = new HashMap<>();
        // The move runs before the read, so favorites saved under the old path are found at the
        // new one.
        if (AppConfig.needToCheckDirs()) {
            PicstagrabUtil.moveDirectory(OLD_FAVORITES_PATH, FAVORITES_PATH);
        }
        readFavoritesFromFile();
    }

    private String getFileName() {
        return  FAVORITES_PATH + "/favorites.fav";
    }

    private void createFavoriteDirIfNotExists() {
        File favDir = new File(FAVORITES_PATH);
        if (!favDir.exists()) {
            if (!favDir.mkdirs()) {
                Log.d("FAVORITES", "Failed to create directory");
            }
        }
    }

    private void readFavoritesFromFile() {
        createFavoriteDirIfNotExists();
        // Cleared first, so a missing or unreadable file leaves no favorites rather than stale
        // ones.
        favorites.clear();

        File fileIn = new File(getFileName());
        if (fileIn.exists()) {
            try (FileInputStream istream = new FileInputStream(fileIn)) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int ret = -1;
                while ((ret = istream.read(buff)) != -1) {
                    // The bytes are decoded once, whole, with the default charset, so a
                    // multi-byte character split across two chunks stays intact.
                    buffer.write(buff, 0, ret);
                }

                // Keys are rebuilt from each entry's isTag flag with the same prefixes the add and
                // lookup methods use, so lookups match after a restart.
                FavoriteEntry[] favs = JsonHelper.parse(buffer.toString(), FavoriteEntry[].class);
                for (FavoriteEntry fav: favs) {
                    if (fav.isTag()) {
                        favorites.put("#" + fav.getNameOrTag(), fav);
                    } else {
                        favorites.put("@" + fav.getNameOrTag(), fav);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.d("FAVORITES", "file not found " + fileIn.getPath());
            } catch (IOException e) {
                Log.d("FAVORITES", "ioexception");
            }
        }
    }

    private void writeFavoritesToFile() {
        createFavoriteDirIfNotExists();

        // The full current set is serialized and the file is opened with append set to false, so
        // each write replaces the file with every favorite.
        String toSave = JsonHelper.write(favorites.values());
        File file = new File(getFileName());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.d("FAVORITES", "Could not create file");
                // The change then stays in memory only, until a later write succeeds.
                return;
            }
        }
        try {
            try (FileOutputStream ostream = new FileOutputStream(file, false)) {
                // getBytes uses the default charset, the same one the read path decodes with.
                ostream.write(toSave.getBytes());
            }
        } catch (FileNotFoundException e) {
            Log.d("FAVORITES", "Could not open file for output");
        } catch (IOException e) {
            Log.d("FAVORITES", "Could not write to file");
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the map; its order follows the
     * HashMap and is not fixed.
     */
    public ArrayList<SearchEntry> getFavorites() {
        return new ArrayList<>(favorites.values());
    }

    public FavoriteEntry addFavoriteTag(String tag) {
        if (!favorites.containsKey("#" + tag)) {

        }
        FavoriteEntry fav = FavoriteEntry.createFavTag(tag);
        // put replaces any entry already stored under the same key.
        favorites.put("#" + tag, fav);

        // Map, then file, then signal: listeners that call getFavorites already see the new entry.
        writeFavoritesToFile();

        DataChangedSignal.favoritesChanged();
        return fav;
    }

    public FavoriteEntry addFavoriteUser(String username, String userId) {
        if (!favorites.containsKey("@" + username)) {

        }

        FavoriteEntry fav = FavoriteEntry.createFavUser(username, userId);
        favorites.put("@" + username, fav);

        writeFavoritesToFile();

        DataChangedSignal.favoritesChanged();
        return fav;
    }

    public void removeFavoriteUser(String username) {
        // An unknown name changes nothing, so no write or signal happens.
        if (favorites.containsKey("@" + username)) {
            favorites.remove("@" + username);

            writeFavoritesToFile();
            DataChangedSignal.favoritesChanged();
        }

    }

    public void removeFavoriteTag(String tag) {
        if (favorites.containsKey("#" + tag)) {
            favorites.remove("#" + tag);

            writeFavoritesToFile();
            DataChangedSignal.favoritesChanged();
        }
    }

    public boolean isUserFavorited(String username) {
        return favorites.containsKey("@" + username);
    }

    public boolean isTagFavorited(String tag) {
        return favorites.containsKey("#" + tag);
    }
}
