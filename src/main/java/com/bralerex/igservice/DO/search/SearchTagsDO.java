/*
 * Holds one tag search entry, its "name" and "media_count", read from JSON or built by hand.
 */
package com.bralerex.igservice.DO.search;

import com.google.gson.annotations.SerializedName;

public class SearchTagsDO {

    @SerializedName("name")
    private String tag;

    @SerializedName("media_count")
    private int count;

    public String getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    /**
     * A hand-built entry takes the given name and a count of 1.
     */
    public SearchTagsDO(String tag) {
        this.tag = tag;
        this.count = 1;
    }

}
