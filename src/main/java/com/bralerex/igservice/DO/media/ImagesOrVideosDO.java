/*
 * Groups the three resolutions of one image or video. Gson fills them from JSON, and the two
 * setters let code build or replace the thumbnail and standard URLs from a Uri.
 */
package com.bralerex.igservice.DO.media;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class ImagesOrVideosDO {

    @SerializedName("low_resolution")
    private ImageOrVideoDO lowResolution;

    @SerializedName("thumbnail")
    private ImageOrVideoDO thumbnail;

    @SerializedName("standard_resolution")
    private ImageOrVideoDO standardResolution;

    public ImageOrVideoDO getLowResolution() {
        return lowResolution;
    }

    public ImageOrVideoDO getThumbnail() {
        return thumbnail;
    }

    public ImageOrVideoDO getStandardResolution() {
        return standardResolution;
    }

    /**
     * Creates the thumbnail entry on demand so that objects built without JSON also get one; a
     * null imageSrc throws NullPointerException at toString().
     */
    public void setThumbnailUri(Uri imageSrc) {
        if (thumbnail == null) {
            thumbnail = new ImageOrVideoDO();
        }
        thumbnail.setUrl(imageSrc.toString());
    }


    /**
     * No setter touches low resolution, so an object built only through these setters keeps
     * lowResolution null.
     */
    public void setStandardResUri(Uri imageSrc) {
        if (standardResolution == null) {
            standardResolution = new ImageOrVideoDO();
        }
        standardResolution.setUrl(imageSrc.toString());
    }

}
