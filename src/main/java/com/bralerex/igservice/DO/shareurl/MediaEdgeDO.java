/*
 * Wraps one carousel edge, exposing its "node" object that holds the element's URLs.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class MediaEdgeDO {
    @SerializedName("node")
    private MediaNodeDO mediaNode;

    public MediaNodeDO getMediaNode() {
        return mediaNode;
    }
}
