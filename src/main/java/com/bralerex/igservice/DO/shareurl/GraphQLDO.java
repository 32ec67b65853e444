/*
 * Wraps the "shortcode_media" object; getMediaId gives "" when it is absent, while getMedia
 * returns null then.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class GraphQLDO {
    @SerializedName("shortcode_media")
    private ShareMediaDO media;

    public String getMediaId() {
        if (media != null)
            return media.getMediaId();
        return "";
    }

    public ShareMediaDO getMedia() {
        return media;
    }
}
