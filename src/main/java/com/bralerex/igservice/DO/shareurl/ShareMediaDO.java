/*
 * Describes one shared post parsed from JSON: id, owner, caption edges, main image or video URL,
 * and optional carousel children. Caption, owner and carousel getters walk the nested objects and
 * return "", false or 0 when a level is missing. The link value is stored through setLink by
 * callers.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class ShareMediaDO {

    @SerializedName("id")
    private String mediaId;

    @SerializedName("owner")
    private OwnerDO owner;

    @SerializedName("edge_media_to_caption")
    private TextEdgesDO captionEdge;

    @SerializedName("display_url")
    private String mediaUrl;

    @SerializedName("video_url")
    private String videoUrl;

    @SerializedName("is_video")
    private boolean isVideo;

    @SerializedName("edge_sidecar_to_children")
    private MediaEdgesDO carouselEdges;

    private String link;

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Returns the text of the first caption edge only, or "" when there is no caption object.
     */
    public String getCaption() {
        if (captionEdge != null)
            return captionEdge.getTextOfFirstNode();
        return "";
    }

    /**
     * Picks the video URL for a video node and the display URL otherwise; an index at or past the
     * count gives "", e.g. index 3 of a three-element carousel.
     */
    public String getMediaUrlForCarouselIndex(int index) {
        if (carouselEdges != null && carouselEdges.getNumberOfMedia() > index) {
            MediaNodeDO node = carouselEdges.getMediaNodeAtIndex(index);
            if (node.isVideo())
                return node.getVideoUrl();
            else
                return node.getImageUrl();
        }
        return "";
    }

    public boolean isCarouselElementVideo(int index) {
        if (carouselEdges != null && carouselEdges.getNumberOfMedia() > index)
            return carouselEdges.getMediaNodeAtIndex(index).isVideo();
        return false;
    }

    /**
     * True whenever "edge_sidecar_to_children" was present, even if its edges array is empty.
     */
    public boolean isCarousel() {
        return carouselEdges != null;
    }

    public int getNumberOfCarouselElements() {
        if (carouselEdges == null)
            return 0;
        return carouselEdges.getNumberOfMedia();
    }

    /**
     * A carousel never counts as a video here, even when "is_video" was true; use
     * isCarouselElementVideo per element instead.
     */
    public boolean isVideo() {
        return !isCarousel() && isVideo;
    }

    public OwnerDO getOwner() {
        return owner;
    }

    /**
     * Uses the raw is_video flag rather than isVideo(), so a video with a "video_url" returns that
     * URL; otherwise, including a video lacking one, it returns "display_url".
     */
    public String getMediaUrl() {
        if (isVideo && videoUrl != null)
            return videoUrl;
        return mediaUrl;
    }

    public String getUsername() {
        if (owner != null)
            return owner.getUsername();
        return "";
    }

    public String getProfilePicUrl() {
        if (owner != null)
            return owner.getProfilePicUrl();
        return "";
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
