/*
 * Wraps a tag search result: the "data" array of tags plus "meta" and "pagination" blocks, as read
 * by Gson or built by hand around one tag.
 */
package com.bralerex.igservice.DO.search;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.MetaDO;
import com.bralerex.igservice.DO.PaginationDO;

public class IGSearchTagsMessage {

    @SerializedName("pagination")
    private PaginationDO pagination;

    @SerializedName("meta")
    private MetaDO meta;

    /**
     * The one-slot array gives the constructor a place for its single tag; a parsed "data" array
     * replaces it whole.
     */
    @SerializedName("data")
    private SearchTagsDO[] tags = new SearchTagsDO[1];

    public PaginationDO getPagination() {
        return pagination;
    }

    public MetaDO getMeta() {
        return meta;
    }

    public SearchTagsDO[] getTags() {
        return tags;
    }

    /**
     * Builds a message holding exactly the given tag, with meta and pagination left null.
     */
    public IGSearchTagsMessage(SearchTagsDO tag) {
        tags[0] = tag;
    }
}
