/*
 * Wraps one media item taken from either a MediaDO or a ShareMediaDO and answers each accessor by
 * delegating to whichever is set, checking the MediaDO first. When neither source is set, defaults
 * are returned: an empty string, "noname", false or Uri.EMPTY. The model also carries a loaded
 * Bitmap, raw image bytes and a video URL override; when the override is non-empty it makes
 * isVideo true and takes precedence in getVideoUri. The Parcelable form stores only the active
 * source as JSON, a flag for its type and the bitmap.
 */
package com.bralerex.picstagrab.datamodels;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralerex.igservice.DO.media.CarouselEntryDO;
import com.bralerex.igservice.DO.media.MediaDO;
import com.bralerex.igservice.DO.shareurl.ShareMediaDO;
import com.bralerex.igservice.JsonHelper;

public class MediaModel implements Parcelable {

    private MediaDO mediaDO;
    private ShareMediaDO sharedMediaDO;
    private Bitmap image;
    private String tmpVideoUrl;
    /**
     * Raw image bytes are not parceled and are dropped by the copy constructor.
     */
    private byte[] imageData;

    public MediaModel(MediaDO mediaDO) {
        sharedMediaDO = null;
        this.mediaDO = mediaDO;
        image = null;
        tmpVideoUrl = "";
    }

    public MediaModel(ShareMediaDO sharedMediaDO) {
        this.sharedMediaDO = sharedMediaDO;
        mediaDO = null;
        image = null;
        tmpVideoUrl = "";
    }

    /**
     * The copy points to the same source objects but starts without the image, the bytes or the
     * video override.
     */
    public MediaModel(MediaModel media) {
        sharedMediaDO = media.sharedMediaDO;
        mediaDO = media.mediaDO;
        image = null;
        tmpVideoUrl = "";
        imageData = null;
    }

    public MediaDO getMediaDO() {
        return mediaDO;
    }

    public ShareMediaDO getShareMediaDO() {
        return sharedMediaDO;
    }

    public boolean hasMediaId() {
        // False when neither source is set, because getMediaId then returns an empty string.
        return !getMediaId().isEmpty();
    }

    public String getMediaId() {
        if(mediaDO != null)
            return mediaDO.getMediaId();
        if(sharedMediaDO != null)
            return sharedMediaDO.getMediaId();
        return "";
    }

    public String getLink() {
        if(mediaDO != null)
            return mediaDO.getLink();
        if(sharedMediaDO != null)
            return sharedMediaDO.getLink();
        return "";
    }

    public int getId() {
        // The id is the wrapped object's hashCode, not its media id string, so two different items
        // can share it; with no source a fixed value is returned.
        if(mediaDO != null)
            return mediaDO.hashCode();
        if(sharedMediaDO != null)
            return sharedMediaDO.hashCode();

        return 2;
    }

    public String getCaption() {
        if(mediaDO != null)
            return mediaDO.getCaption();
        if(sharedMediaDO != null)
            return sharedMediaDO.getCaption();
        return "";
    }

    public String getUsername() {
        if(mediaDO != null)
            return mediaDO.getUsername();
        if(sharedMediaDO != null)
            return sharedMediaDO.getUsername();
        return "noname";
    }

    public String getThumbnailUrl() {
        // Only MediaDO supplies a thumbnail; share-based models always get an empty string.
        if(mediaDO != null)
            return mediaDO.getThumbnailUrl();
        return "";
    }

    public String getShareUrl() {
        // Returns the same value as getLink.
        if(mediaDO != null)
            return mediaDO.getLink();
        if(sharedMediaDO != null)
            return sharedMediaDO.getLink();
        return "";
    }

    public String getHighResUrl() {
        if(mediaDO != null)
            return mediaDO.getHighResUrl();
        // For share objects the plain media URL serves as the high-resolution URL.
        if(sharedMediaDO != null)
            return sharedMediaDO.getMediaUrl();
        return "";
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setVideoUri(String uriAsString) {
        tmpVideoUrl = uriAsString;
    }

    /**
     * Gets the media url for a carousel.
     * If the model is not a slide show it will return the value for getHighResUrl().
     * If the index is not included it will return an empty string.
     *
     * @param index carousel index
     * @return media url
     */
    public String getMediaUrlForCarouselIndex(int index) {
        if(!isSlideShow()) {
            return getHighResUrl();
        }
        if(mediaDO != null) {
            CarouselEntryDO[] entries = mediaDO.getCarouselElements();
            // A missing array or an index at or past its length gives an empty string; for
            // example, with 3 entries, index 3 returns "".
            if(entries == null || entries.length <= index)
                return "";
            // Any entry type other than "image" is treated as video, and its standard-resolution
            // video URL is used.
            if (entries[index].getType().equals("image"))
                return entries[index].getImages().getStandardResolution().getUrl();
            else
                return entries[index].getVideos().getStandardResolution().getUrl();
        }
        if(this.sharedMediaDO != null)
            return this.sharedMediaDO.getMediaUrlForCarouselIndex(index);

        return "";
    }

    public boolean isCarouselElementVideo(int index) {
        if(!isSlideShow()) {
            return isVideo();
        }
        if(mediaDO != null) {
            CarouselEntryDO[] entries = mediaDO.getCarouselElements();
            if(entries == null || entries.length <= index)
                return false;
            return !entries[index].getType().equals("image");
        }
        if(this.sharedMediaDO != null)
            return this.sharedMediaDO.isCarouselElementVideo(index);

        return false;
    }

    public int getNumberOfMedia() {
        if(!isSlideShow()) {
            return 1;
        }

        // The MediaDO count is the carousel array's length; share objects report their own count.
        if(mediaDO != null)
            return mediaDO.getCarouselElements().length;
        if(this.sharedMediaDO != null)
            return sharedMediaDO.getNumberOfCarouselElements();

        return 0;
    }

    public boolean isSlideShow() {
        if(mediaDO != null)
            return mediaDO.isSlideShow();
        if(sharedMediaDO != null)
            return sharedMediaDO.isCarousel();
        return false;
    }

    public boolean isVideo() {
        // A non-empty override set through setVideoUri marks the model as video whatever its
        // source says.
        if(tmpVideoUrl != null && !tmpVideoUrl.isEmpty())
            return true;
        if(mediaDO != null)
            return mediaDO.isVideo();
        if(sharedMediaDO != null)
            return sharedMediaDO.isVideo();

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        String mediaDOAsString = mediaDO != null ? JsonHelper.write(mediaDO) : "";
        // Without a share object the MediaDO JSON goes into the same string slot, and the flag
        // written next tells the reader which type to parse. A MediaDO-only model writes its JSON
        // with flag 0; a model with no source writes "" with flag 0.
        String shareMediaDOAsString = sharedMediaDO != null ? JsonHelper.write(sharedMediaDO) : mediaDOAsString;
        parcel.writeString(shareMediaDOAsString);
        parcel.writeInt(sharedMediaDO != null ? 1 : 0);
        // A presence flag comes before the bitmap so the reader knows whether bitmap data follows.
        if(image != null) {
            parcel.writeInt(1);
            image.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    /**
     * Parses the string as the share object or the MediaDO, as it was written; image data and the
     * video override are not restored.
     */
    protected MediaModel(Parcel parcel) {
        // Reads must follow the write order: the JSON string, the source flag, the image flag and
        // then the bitmap.
        String mediaDOAsString = parcel.readString();
        if (parcel.readInt() > 0) {
            sharedMediaDO = JsonHelper.parse(mediaDOAsString, ShareMediaDO.class);
        } else {
            mediaDO = JsonHelper.parse(mediaDOAsString, MediaDO.class);
        }
        if(parcel.readInt() > 0) {
            image = Bitmap.CREATOR.createFromParcel(parcel);
        } else {
            image = null;
        }
        tmpVideoUrl = "";
    }

    /**
     * Android uses this creator to rebuild models from a Parcel, passing each one to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel parcel) {
            return new MediaModel(parcel);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public Uri getVideoUri() {
        // Precedence: the override first, then the MediaDO video URI, then the share media URL,
        // which is used only when the share object reports a video.
        if(tmpVideoUrl != null && !tmpVideoUrl.isEmpty())
            return Uri.parse(tmpVideoUrl);
        if(mediaDO != null) {
            String uri = mediaDO.getVideoUri();
            if(uri != null && !uri.isEmpty())
                return Uri.parse(uri);
        }
        if(sharedMediaDO != null && sharedMediaDO.isVideo()) {
            String uri = sharedMediaDO.getMediaUrl();
            if(uri != null && !uri.isEmpty())
                return Uri.parse(uri);
        }

        return Uri.EMPTY;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
