/*
 * Holds caption edges; only the first edge's text is used, and a missing or empty array gives "".
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class TextEdgesDO {
    @SerializedName("edges")
    private TextEdgeDO[] edges;

    public String getTextOfFirstNode() {
        if (edges != null && edges.length > 0)
            return edges[0].getText();
        return "";
    }
}
