/*
 * Holds one saved draft's captions, username, media id and link, and its image and video locations
 * as strings, and converts itself to and from JSON for storage. Under Gson, the SerializedName
 * keys name the JSON fields, so videoUri is stored under the key videoUrl. draftFromJsonString
 * takes the name from the caller rather than from the JSON, and the Uri getters parse the stored
 * strings on each call.
 */
package com.bralerex.picstagrab.frontpage.drafts.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.JsonHelper;

import java.io.IOException;

public class DraftModel{
    @SerializedName("draftName")
    private String draftName;
    @SerializedName("originalCaption")
    private String originalCaption;

    @SerializedName("username")
    private String username;
    @SerializedName("caption")
    private String caption;

    @SerializedName("videoUrl")
    private String videoUri;

    @SerializedName("mediaId")
    private String mediaId;

    @SerializedName("imageUri")
    private String imageUri;

    @SerializedName("mediaLink")
    private String mediaLink;



    public DraftModel(String draftName, String originalCaption, String username, String caption, String videoUri, String mediaId, String imageUri, String mediaLink) {
       this.draftName = draftName;
       this.originalCaption = originalCaption;
       this.username = username;
       this.caption = caption;
       this.videoUri = videoUri;
       this.mediaId = mediaId;
       this.imageUri = imageUri;
       this.mediaLink = mediaLink;
    }

    public String getJsonString(){
        return JsonHelper.toJson(this);
    }

    /**
     * The name passed in replaces any name found in the JSON, so the database key column decides
     * the draft's name.
     */
    public static DraftModel draftFromJsonString(String jsonString, String draftName){
        DraftModel model = JsonHelper.parse(jsonString, DraftModel.class);
        model.draftName = draftName;
        return model;
    }

    public String getDraftName() {
        return draftName;
    }

    /**
     * Returns null when no image location is stored or when the image cannot be read, because the
     * IOException is dropped.
     */
    public Bitmap getImage(Context c){
        if(imageUri != null) {
            try {
                return MediaStore.Images.Media.getBitmap(c.getContentResolver(), getImageUri());
            } catch (IOException e) {
            }
        }
        return null;
    }

    public String getOriginalCaption() {
        return originalCaption;
    }

    public String getUsername() {
        return username;
    }

    public String getCaption() {
        return caption;
    }

    public Uri getImageUri() {
        return Uri.parse(imageUri);
    }

    public Uri getVideoUri() {
        return videoUri != null ? Uri.parse(videoUri) : Uri.EMPTY;
    }

    /**
     * A stored empty string counts as no video. Uri.parse("") has the same string form as
     * Uri.EMPTY, and Uri equality compares string forms.
     */
    public boolean hasVideoUri(){
        return !getVideoUri().equals(Uri.EMPTY);
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaLink() {
        return mediaLink;
    }
}
