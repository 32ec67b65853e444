/*
 * Defines a saved search, either a user or a tag, that Gson can persist. The entry type is always
 * ENTRY_TYPE_FAVORITE. The separate favoriteType field reuses ENTRY_TYPE_TAG or ENTRY_TYPE_USER to
 * record which kind was saved.
 */
package com.bralerex.picstagrab.datamodels.search;

import com.google.gson.annotations.SerializedName;

/**
 * A saved search entry (either user or tag).
 */
public class FavoriteEntry extends SearchEntry {

    /**
     * Holds ENTRY_TYPE_TAG or ENTRY_TYPE_USER, never ENTRY_TYPE_FAVORITE, because the factories
     * below only pass those two.
     */
    @SerializedName("favoriteType")
    private int favoriteType;

    @SerializedName("nameOrTag")
    private String nameOrTag;

    /**
     * Set only for user favorites; tag favorites leave it null.
     */
    @SerializedName("userId")
    private String userId;

    /**
     * Private, so callers go through the two factories and cannot pair a type with the wrong
     * fields.
     */
    private FavoriteEntry(final int favoriteType, final String nameOrTag, final String userId) {
        // The inherited entry type marks the object as a favorite, whatever kind it wraps.
        super(ENTRY_TYPE_FAVORITE);
        this.favoriteType = favoriteType;
        this.nameOrTag = nameOrTag;
        this.userId = userId;
    }

    /**
     * A tag favorite has no user id, so getUserId returns null for it.
     */
    public static FavoriteEntry createFavTag(final String tag) {
        return new FavoriteEntry(ENTRY_TYPE_TAG, tag, null);
    }

    public static FavoriteEntry createFavUser(final String nameOrTag, final String userId) {
        return new FavoriteEntry(ENTRY_TYPE_USER, nameOrTag, userId);
    }

    public boolean isTag() {
        return favoriteType == ENTRY_TYPE_TAG;
    }

    public boolean isUser() {
        return favoriteType == ENTRY_TYPE_USER;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public String getNameOrTag() {
        return nameOrTag;
    }

    public String getUserId() {
        return userId;
    }
}
