/*
 * Holds the "edges" array of a carousel, one entry per element.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class MediaEdgesDO {
    @SerializedName("edges")
    private MediaEdgeDO[] edges;

    /**
     * Returns null for an index past the end, for example index 3 when there are three edges.
     */
    public MediaNodeDO getMediaNodeAtIndex(int index) {
        if (edges.length > index)
            return edges[index].getMediaNode();
        return null;
    }

    /**
     * A missing array counts as zero media.
     */
    public int getNumberOfMedia() {
        if (edges == null)
            return 0;
        return edges.length;
    }
}
