/*
 * Wraps one caption edge; getText yields the node's text, or "" when the node is absent.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class TextEdgeDO {
    @SerializedName("node")
    private TextNodeDO textNode;

    public String getText() {
        if (textNode != null)
            return textNode.getText();
        return "";
    }
}
