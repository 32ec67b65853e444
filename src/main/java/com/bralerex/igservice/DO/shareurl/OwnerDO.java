/*
 * Holds a post owner's "username" and "profile_pic_url" as parsed by Gson; ShareMediaDO reads them
 * through these getters.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class OwnerDO {

    @SerializedName("username")
    private String username;

    @SerializedName("profile_pic_url")
    private String profilePicUrl;

    public String getUsername() {
        return username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
