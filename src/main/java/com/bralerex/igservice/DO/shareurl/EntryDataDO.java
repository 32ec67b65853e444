/*
 * Reads the "PostPage" array of a share page and forwards media lookups to its first element only.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class EntryDataDO {
    @SerializedName("PostPage")
    private PostPageDO[] postPages;

    /**
     * Falls back to "" when the array is missing or empty; getMedia returns null in the same case.
     */
    public String getMediaId() {
        if (postPages != null && postPages.length > 0)
            return postPages[0].getMediaId();
        return "";
    }

    public ShareMediaDO getMedia() {
        if (postPages != null && postPages.length > 0)
            return postPages[0].getMedia();
        return null;
    }
}
