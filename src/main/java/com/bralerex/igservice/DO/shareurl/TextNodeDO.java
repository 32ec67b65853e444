/*
 * Holds the "text" of one caption node, returning "" instead of null when absent.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class TextNodeDO {
    @SerializedName("text")
    private String text;

    public String getText() {
        if (text != null)
            return text;
        return "";
    }
}
