/*
 * Holds one slide of a carousel post as parsed by Gson: either an image set or a video set, an
 * untyped list of tagged users and a type string, each read through a plain getter.
 */
package com.bralerex.igservice.DO.media;

import com.google.gson.annotations.SerializedName;

public class CarouselEntryDO {

    // either has images or video elements
    @SerializedName("images")
    private ImagesOrVideosDO images;
    @SerializedName("videos")
    private ImagesOrVideosDO videos;

    /**
     * Declared as Object[], so Gson fills each element with generic maps or primitives rather than
     * a typed class.
     */
    @SerializedName("users_in_photo")
    private Object[] usersInPhoto;

    @SerializedName("type")
    private String type;

    public ImagesOrVideosDO getImages() {
        return images;
    }

    public ImagesOrVideosDO getVideos() {
        return videos;
    }

    public Object[] getUsersInPhoto() {
        return usersInPhoto;
    }

    public String getType() {
        return type;
    }

}
