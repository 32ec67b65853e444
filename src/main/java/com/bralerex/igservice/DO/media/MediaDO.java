/*
 * Represents one media post, filled either by Gson from API JSON or piece by piece through the
 * setters, which create missing nested objects on demand. The getters replace absent parts with
 * placeholders: "none" for a missing user, "nope" for missing image URLs, and an empty string
 * elsewhere. isVideo and isSlideShow decide the kind of post from which nested sections are
 * present.
 */
package com.bralerex.igservice.DO.media;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.UserDO;

public class MediaDO {

    @SerializedName("caption")
    private CaptionDO caption;

    @SerializedName("videos")
    private ImagesOrVideosDO videos;

    @SerializedName("images")
    private ImagesOrVideosDO images;

    @SerializedName("tags")
    private String[] tags;

    @SerializedName("created_time")
    private String created_time;

    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    @SerializedName("location")
    private Object location;

    @SerializedName("filter")
    private String filter;

    @SerializedName("users_in_photo")
    private Object[] users_in_photo;

    @SerializedName("user_has_liked")
    private boolean user_has_liked;

    @SerializedName("likes")
    private Object likes;

    @SerializedName("attribution")
    private Object attribution;

    @SerializedName("comments")
    private Object comments;

    @SerializedName("link")
    private String link;

    @SerializedName("user")
    private UserDO user;

    @SerializedName("carousel_media")
    private CarouselEntryDO[] carouselElements;

    /**
     * Creates an empty UserDO first when none was parsed, so a user name can be set on media built
     * without JSON.
     */
    public void setUserName(String userName) {
        if (user == null) {
            user = new UserDO();
        }
        user.setUserName(userName);
    }

    /**
     * Uses the same Uri for both the thumbnail and the standard resolution, so getThumbnailUrl and
     * getHighResUrl then return the same string.
     */
    public void setImageUri(Uri imagesrc) {
        if (images == null) {
            images = new ImagesOrVideosDO();
        }
        images.setThumbnailUri(imagesrc);
        images.setStandardResUri(imagesrc);
    }

    public String getUsername() {
        if (user != null) {
            return user.getUsername();
        } else {
            return "none";
        }
    }

    public String getMediaId() {
        if (id != null) {
            return id;
        } else {
            return "";
        }
    }

    public String getCaption() {
        if (caption != null) {
            return this.caption.getText();
        }
        return "";
    }

    /**
     * Works only when no caption exists yet; a second call, or a call on parsed media that already
     * has a caption, leaves the text unchanged.
     */
    public void setCaption(String result) {
        if (caption == null) {
            caption = new CaptionDO();
            caption.setText(result);
        }
    }

    /**
     * @return true if this mediadata represents a video
     */
    public boolean isVideo() {
        // A post counts as a video whenever the videos section is present, even if images is set
        // too.
        return videos != null;
    }

    /**
     * @return true if this mediaDO represents a slideshow
     */
    public boolean isSlideShow() {
        return carouselElements != null;
    }

    public String getThumbnailUrl() {
        if (images != null) {
            // After setImageUri, both the thumbnail and the standard entry exist, so this method
            // and getHighResUrl return the URL that was set.
            return images.getThumbnail().getUrl();
        }
        return "nope";
    }

    public String getHighResUrl() {
        if (images != null) {
            return images.getStandardResolution().getUrl();
        }
        return "nope";
    }

    public String getVideoUri() {
        if (videos != null) {
            return this.videos.getStandardResolution().getUrl();
        }
        return "";
    }

    /**
     * Sets only the standard resolution, which is the entry getVideoUri reads; creating videos
     * here also makes isVideo return true.
     */
    public void setVideoUri(Uri urinew) {
        if (videos == null)
            videos = new ImagesOrVideosDO();
        videos.setStandardResUri(urinew);
    }

    public String getLink() {
        if (link != null) {
            return link;
        }
        return "";
    }

    public void setMediaLink(String s) {
        link = s;
    }

    public void setMediaId(String id) {
        this.id = id;
    }

    public CarouselEntryDO[] getCarouselElements() {
        return carouselElements;
    }
}
