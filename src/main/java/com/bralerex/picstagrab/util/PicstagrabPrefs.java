/*
 * Keeps the app's boolean settings and its signed-in users in one private SharedPreferences file.
 * Each get wraps the application context anew, so instances hold no state of their own beyond that
 * file. Users are one JSON array of UserDO under "users", each user's token sits under "token_"
 * plus its id, and the active id under "active_user_id". setActiveUserId and
 * clearInfoForCurrentUser also set PicstagrabServicePrefs.currentApiToken, the token API requests
 * carry. The setters for clipboard, tracking, recent and favs-by-user publish a signal after
 * writing; the ones for auto search and both ad settings only write.
 */
package com.bralerex.picstagrab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.bralerex.igservice.DO.UserDO;
import com.bralerex.igservice.JsonHelper;
import com.bralerex.igservice.utils.PicstagrabServicePrefs;
import com.bralerex.picstagrab.signals.SettingChangedSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The app's settings and signed-in users, kept in SharedPreferences of their own: the settings
 * screen mirrors its checkboxes into them by hand. Setters that others wait on publish their signal.
 */
public class PicstagrabPrefs {

    /**
     * The keys below are names inside this file; renaming one leaves the value stored under the
     * old name unread.
     */
    private static final String PREFS_NAME = "PicstagrabPrefs";
    private static final String KEY_TRACKING = "allow_tracking";
    private static final String KEY_REMEMBER_RECENT = "recent_media";
    private static final String KEY_FAVS_BY_USER = "favs_by_user";
    private static final String KEY_AUTO_SEARCH = "automatic_duplication_search";
    private static final String KEY_CLIPBOARD = "listen_to_share_url";
    private static final String KEY_ADS = "ads_enabled";
    private static final String KEY_FULLSCREEN_ADS = "fullscreen_ads_enabled";
    private static final String KEY_USERS = "users";
    private static final String KEY_ACTIVE_USER = "active_user_id";
    private static final String KEY_TOKEN_PREFIX = "token_";

    private final Context context;
    private final SharedPreferences prefs;

    private PicstagrabPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application context is used, so a wrapper made from an Activity doesn't hold on to that
     * Activity.
     */
    public static PicstagrabPrefs get(Context context) {
        return new PicstagrabPrefs(context.getApplicationContext());
    }

    //region settings
    public boolean shouldCheckClipboardAutomatically() {
        // Defaults to false, so the clipboard is not checked until the user turns it on.
        return prefs.getBoolean(KEY_CLIPBOARD, false);
    }

    public void setClipboardCheckEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CLIPBOARD, enabled).apply();
        // The signal comes after apply, which updates the in-memory values at once, so listeners
        // that read the setting back see the new value.
        SettingChangedSignal.clipboardAllowed(enabled);
    }

    public boolean isTrackingAllowed() {
        return prefs.getBoolean(KEY_TRACKING, false);
    }

    public void setTrackingAllowed(boolean allowed) {
        prefs.edit().putBoolean(KEY_TRACKING, allowed).apply();
        TrackerSignal.setTrackingEnabled(allowed);
    }

    public boolean shouldRememberRecent() {
        // Remembering recent media defaults to true, as do both ad settings below; the clipboard,
        // tracking, favs-by-user and auto search settings default to false.
        return prefs.getBoolean(KEY_REMEMBER_RECENT, true);
    }

    public void setShouldRememberRecent(boolean remember) {
        prefs.edit().putBoolean(KEY_REMEMBER_RECENT, remember).apply();
        SettingChangedSignal.rememberRecentsChanged(remember);
    }

    public boolean shouldSeparateFavsByUser() {
        return prefs.getBoolean(KEY_FAVS_BY_USER, false);
    }

    public void setShouldSeparateFavsByUser(boolean separate) {
        prefs.edit().putBoolean(KEY_FAVS_BY_USER, separate).apply();
        SettingChangedSignal.separateFavsChanged(separate);
    }

    public boolean shouldAutoSearch() {
        return prefs.getBoolean(KEY_AUTO_SEARCH, false);
    }

    public void setShouldAutoSearch(boolean autoSearch) {
        prefs.edit().putBoolean(KEY_AUTO_SEARCH, autoSearch).apply();
    }

    public boolean adsEnabled() {
        return prefs.getBoolean(KEY_ADS, true);
    }

    public void setAdsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ADS, enabled).apply();
    }

    public boolean fullscreenAdsEnabled() {
        return prefs.getBoolean(KEY_FULLSCREEN_ADS, true);
    }

    public void setFullscreenAdsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_FULLSCREEN_ADS, enabled).apply();
    }
    //endregion

    //region users
    public List<UserDO> getUsers() {
        // When nothing is stored or parsing gives null, an empty list is returned. The list is
        // always a new ArrayList, so callers may change it; changes are kept only once written
        // back.
        UserDO[] users = JsonHelper.parse(prefs.getString(KEY_USERS, null), UserDO[].class);
        return users == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(users));
    }

    /**
     * Stores a signed-in user with its API token; a user that is already stored is replaced.
     */
    public void addUser(UserDO user, String token) {
        List<UserDO> users = getUsers();
        // Removing before adding drops an entry equal to this user by UserDO.equals and puts the
        // user last, so it is listed once.
        users.remove(user);
        users.add(user);
        // The user list and the token go into one editor, so they are applied together.
        prefs.edit().putString(KEY_USERS, JsonHelper.write(users))
                .putString(KEY_TOKEN_PREFIX + user.getId(), token).apply();
    }

    public void removeUser(String userId) {
        List<UserDO> users = getUsers();
        // Every entry with the id is removed. The iterator's remove allows deleting while
        // iterating without a ConcurrentModificationException.
        for (Iterator<UserDO> it = users.iterator(); it.hasNext(); ) {
            if (it.next().getId().equals(userId)) {
                it.remove();
            }
        }
        // The active id is left unchanged; if it named this user, getActiveUser now returns null
        // because the user is no longer listed.
        prefs.edit().putString(KEY_USERS, JsonHelper.write(users)).remove(KEY_TOKEN_PREFIX + userId).apply();
    }

    /** "" while no user is active. */
    public String getActiveUserId() {
        return prefs.getString(KEY_ACTIVE_USER, "");
    }

    /**
     * Makes the user active; its token is the one that the API requests carry from now on.
     */
    public void setActiveUserId(String userId) {
        prefs.edit().putString(KEY_ACTIVE_USER, userId).apply();
        // Reads the token that addUser stored for this id; for an id never added this is null.
        PicstagrabServicePrefs.currentApiToken = prefs.getString(KEY_TOKEN_PREFIX + userId, null);
    }

    public UserDO getActiveUser() {
        // A linear scan over the parsed list; null when no stored user has the active id.
        String activeId = getActiveUserId();
        for (UserDO user : getUsers()) {
            if (user.getId().equals(activeId)) {
                return user;
            }
        }
        return null;
    }

    /** No user is active any more, and no token goes with the API requests. */
    public void clearInfoForCurrentUser() {
        // Only the active id and the current token are cleared; the stored users and their tokens
        // stay.
        prefs.edit().remove(KEY_ACTIVE_USER).apply();
        PicstagrabServicePrefs.currentApiToken = null;
    }

    /** Ends the web session of the sign-in page, so that the next sign-in starts afresh. */
    public void removeSessionCookies() {
        // Removes every cookie of the app's WebViews, not only the sign-in page's; the null
        // callback means nobody is told when it is done.
        CookieManager.getInstance().removeAllCookies(null);
    }
    //endregion
}
