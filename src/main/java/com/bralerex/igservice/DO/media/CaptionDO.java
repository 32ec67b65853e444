package com.bralerex.igservice.DO.media;

import com.google.gson.annotations.SerializedName;

/**
 * The "caption" object of a media item; only its text is used.
 */
public class CaptionDO {

    /**
     * Stays null when the caption object has no text field.
     */
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
