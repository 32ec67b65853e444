package com.bralerex.igservice.DO;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the API sends it ("data" of /v1/users/self, "user" of a media item). Two users are
 * equal when their ids are.
 */
public class UserDO {

    @SerializedName("id")
    private String id;

    @SerializedName("username")
    private String username;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("profile_picture")
    private String profilePicture;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Named setUserName, but it writes the same username field that getUsername reads.
     */
    public void setUserName(String username) {
        this.username = username;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two users with a null id are equal.
        return o instanceof UserDO && java.util.Objects.equals(id, ((UserDO) o).id);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, so it hashes the id alone.
        return java.util.Objects.hashCode(id);
    }
}
