/*
 * Base for every search result and saved search. It stores an integer type under the JSON name
 * "entryType", which subclasses fix through the protected constructor.
 */
package com.bralerex.picstagrab.datamodels.search;

import com.google.gson.annotations.SerializedName;

/**
 * A search entry (either user or tag).
 */
public abstract class SearchEntry {

    /**
     * Tag and user codes are also reused inside FavoriteEntry to say which kind a favorite holds.
     */
    public static final int ENTRY_TYPE_TAG = 1;
    public static final int ENTRY_TYPE_USER = 2;
    public static final int ENTRY_TYPE_FAVORITE = 3;

    @SerializedName("entryType")
    private int entryType;

    protected SearchEntry(final int type) {
        entryType = type;
    }

    /**
     * Leaves entryType at 0, which matches none of the three type constants.
     */
    private SearchEntry() {}

    public int getEntryType() {
        return entryType;
    }
}
