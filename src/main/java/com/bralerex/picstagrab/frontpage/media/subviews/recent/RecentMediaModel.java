/*
 * Pairs a viewed media model with the time, in milliseconds, when it was last viewed, and both
 * fields are stored as JSON. The constructor and mediaViewed stamp the current time.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.recent;

import com.google.gson.annotations.SerializedName;
import com.bralerex.picstagrab.datamodels.MediaModel;

public class RecentMediaModel {

    @SerializedName("mediaModel")
    private MediaModel mediaModel;

    @SerializedName("timeOfViewing")
    private long timeOfViewing;

    public RecentMediaModel(MediaModel media) {
        mediaModel = media;
        timeOfViewing = System.currentTimeMillis();
    }

    public void mediaViewed() {
        timeOfViewing = System.currentTimeMillis();
    }

    /**
     * Returns "notFound" when the media is null, so a map keyed by this id puts every such entry
     * under one key.
     */
    public String getMediaId() {
        if (mediaModel != null) {
            return mediaModel.getMediaId();
        }

        return "notFound";
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }

    public long getTimeOfViewing() {
        return timeOfViewing;
    }
}
