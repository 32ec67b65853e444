/*
 * Wraps one tag from a search response as a search entry of type ENTRY_TYPE_TAG. The wrapped
 * object is stored under the JSON name "tag".
 */
package com.bralerex.picstagrab.datamodels.search;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.search.SearchTagsDO;

/**
 * A search entry consisting of one tag.
 */
public class SearchTagEntry extends SearchEntry {

    @SerializedName("tag")
    private SearchTagsDO tag;

    public SearchTagEntry(final SearchTagsDO tag) {
        super(ENTRY_TYPE_TAG);
        this.tag = tag;
    }

    /**
     * A missing tag object yields an empty string rather than null.
     */
    public String getTagName() {
        return tag != null ? tag.getTag() : "";
    }
}
