/*
 * Gson fills these three fields from the JSON keys named in the annotations. Only the URL can be
 * read or replaced; width and height have no accessors.
 */
package com.bralerex.igservice.DO.media;

import com.google.gson.annotations.SerializedName;

/**
 * One resolution of an image or video: {"url":..,"width":..,"height":..}.
 */
public class ImageOrVideoDO {

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
