/*
 * Holds one user search entry mapped from JSON keys such as "id", "username" and "bio"; its fields
 * are set only by Gson or by the constructor.
 */
package com.bralerex.igservice.DO.search;

import com.google.gson.annotations.SerializedName;

public class SearchUsersDO {

    @SerializedName("id")
    private String userId;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("website")
    private String website;

    @SerializedName("bio")
    private String bio;

    @SerializedName("username")
    private String username;

    /**
     * A hand-built entry reuses the username as its id, leaving full name, picture, website and
     * bio null.
     */
    public SearchUsersDO(String username) {
        this.username = username;
        this.userId = username;
    }

    public String getUsername() {
        return username;
    }

    public String getBio() {
        return bio;
    }

    public String getWebsite() {
        return website;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns an empty string in place of a null id, for example when the parsed JSON had no "id"
     * key.
     */
    public String getUserId() {
        if (userId == null)
            return "";
        return userId;
    }

}
