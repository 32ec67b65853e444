/*
 * Holds one carousel element's image URL ("display_url") and video URL ("video_url").
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class MediaNodeDO {
    @SerializedName("display_url")
    private String displayUrl;

    @SerializedName("video_url")
    private String videoUrl;

    /**
     * Counts as a video only when "video_url" is present and non-empty, so a node with an empty
     * string is treated as an image.
     */
    public boolean isVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return displayUrl;
    }
}
