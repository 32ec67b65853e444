/*
 * A favorite entry, read and written as JSON, that pairs a media model with the ids of the users
 * who favorited it. A usernames entry equal to ALL_USERS_INDICATOR makes the entry match every
 * user.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.favorites.manager;

import com.google.gson.annotations.SerializedName;
import com.bralerex.picstagrab.datamodels.MediaModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritePicturesModel {

    /**
     * When present in usernames, every user counts as having this favorite.
     */
    public static final String ALL_USERS_INDICATOR = "allUsers";

    @SerializedName("usernames")
    private String[] usernames;

    @SerializedName("mediaModel")
    private MediaModel mediaModel;

    /**
     * An entry always starts with exactly one name.
     */
    public FavoritePicturesModel(String username, MediaModel mediaModel) {
        this.usernames = new String[1];
        usernames[0] = username;
        this.mediaModel = mediaModel;
    }

    public String[] getUsernames() {
        return this.usernames;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public boolean isForUser(String username) {
        List<String> usernameArray = Arrays.asList(usernames);
        return usernameArray.contains(username) || usernameArray.contains(ALL_USERS_INDICATOR);
    }

    /**
     * Example: ["allUsers"] with "bob" gives true, and ["bob","alice"] gives false, because only a
     * single matching name makes removal drop the whole entry.
     */
    public boolean isLastEntry(String username) {
        List<String> usernameArray = Arrays.asList(usernames);
        return (usernameArray.contains(username) || usernameArray.contains(ALL_USERS_INDICATOR)) && usernames.length == 1;
    }

    /**
     * No name is added once isForUser matches, so after the all-users marker is present nothing
     * more is added. Example: ["bob"] plus "alice" gives ["bob","alice"].
     */
    public void addUsername(String username) {
        if (!isForUser(username)) {
            List<String> usernameArray = new ArrayList<>(Arrays.asList(usernames));
            usernameArray.add(username);
            usernames = usernameArray.toArray(new String[0]);
        }
    }

    public void removeUsername(String username) {
        if (isForUser(username)) {
            List<String> usernameArray = new ArrayList<>(Arrays.asList(usernames));
            // Removes only the first entry equal to username.
            usernameArray.remove(username);
            usernames = usernameArray.toArray(new String[0]);
        }
    }

}
