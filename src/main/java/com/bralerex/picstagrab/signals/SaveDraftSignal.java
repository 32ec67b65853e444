/*
 * Carries the data for one media draft through a single stream shared by the whole process.
 * saveDraft and reSendAfterPermissionResponse each build a fresh signal and push it into the
 * static subject, and code subscribed through observe receives it. Because the subject is a
 * PublishSubject, a subscriber sees only drafts published after it subscribed. The
 * isAfterPermissionRequest flag lets a subscriber tell a first request from a replay sent once a
 * permission answer has arrived. Signals have no setters, so their fields stay as the factory left
 * them.
 */
package com.bralerex.picstagrab.signals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * General signal to save a media draft.
 */
public class SaveDraftSignal {

    /**
     * Shared by every caller in the process; all publishing and all subscriptions go through this
     * one subject.
     */
    private static PublishSubject<SaveDraftSignal> subject = PublishSubject.create();
    private boolean isAfterPermissionRequest;
    /**
     * Cached wrapper around the subject, built on the first call to observe.
     */
    private static Observable<SaveDraftSignal> observable;
    private String name;
    private Bitmap image;
    private String originalCaption;
    private String caption;
    private String username;
    private String mediaId;
    private Uri videoUrl;
    private String mediaLink;


    public boolean isAfterPermissionRequest() {
        return isAfterPermissionRequest;
    }
    public String getMediaLink() {
        return mediaLink;
    }
    public Uri getVideoUrl() {
        return videoUrl;
    }
    public String getMediaId() {
        return mediaId;
    }
    public String getUsername() {
        return username;
    }
    public String getCaption() {
        return caption;
    }
    public String getOriginalCaption() {
        return originalCaption;
    }
    public Bitmap getImage() {
        return image;
    }
    public String getName() {
        return name;
    }

    /**
     * Builds the wrapper once and returns the same instance afterwards. asObservable hides the
     * subject so subscribers cannot push signals themselves, and doOnError rethrows any stream
     * error wrapped in a RuntimeException.
     */
    public static Observable<SaveDraftSignal> observe(){
        if(observable == null){
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }


    /**
     * @param name filename of the picture
     * @param image preview bitmap image
     * @param originalCaption the originally grabbed caption
     * @param caption the edited caption
     * @param username the username of the original poster
     * @param mediaId the id of the media
     * @param videoUrl the video location, if the media is a video
     * @param mediaLink link to the media
     */
    public static void saveDraft(String name, Bitmap image, String originalCaption, String caption, String username, String mediaId, Uri videoUrl, String mediaLink) {
        SaveDraftSignal signal = new SaveDraftSignal();
        signal.name = name;
        signal.image = image;
        signal.originalCaption = originalCaption;
        signal.caption = caption;
        signal.username = username;
        signal.mediaId = mediaId;
        signal.videoUrl = videoUrl;
        signal.mediaLink = mediaLink;
        // False marks a first request, as opposed to the replay built by
        // reSendAfterPermissionResponse.
        signal.isAfterPermissionRequest = false;
        publish(signal);
    }

    /**
     * Copies every draft field of source into a new signal rather than republishing source, so
     * source keeps its own flag while the copy carries true; the bitmap reference is shared, not
     * duplicated.
     */
    public static void reSendAfterPermissionResponse(SaveDraftSignal source) {
        SaveDraftSignal signal = new SaveDraftSignal();
        signal.name = source.name;
        signal.image = source.image;
        signal.originalCaption = source.originalCaption;
        signal.caption = source.caption;
        signal.username = source.username;
        signal.mediaId = source.mediaId;
        signal.videoUrl = source.videoUrl;
        signal.mediaLink = source.mediaLink;
        signal.isAfterPermissionRequest = true;
        publish(signal);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SaveDraftSignal)) {
            return false;
        }

        SaveDraftSignal that = (SaveDraftSignal) obj;

        // Compares all nine fields including the permission flag, so a replay made from a first
        // request is not equal to that request.
        return Objects.equal(this.name, that.name)
                && Objects.equal(this.image, that.image)
                && Objects.equal(this.originalCaption, that.originalCaption)
                && Objects.equal(this.caption, that.caption)
                && Objects.equal(this.username, that.username)
                && Objects.equal(this.mediaId, that.mediaId)
                && Objects.equal(this.videoUrl, that.videoUrl)
                && Objects.equal(this.mediaLink, that.mediaLink)
                && Objects.equal(this.isAfterPermissionRequest, that.isAfterPermissionRequest);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, keeping the two consistent.
        return Objects.hashCode(name, image, originalCaption, caption, username,
                mediaId, videoUrl, mediaLink, isAfterPermissionRequest);
    }

    private static void publish(SaveDraftSignal signal) {
        subject.onNext(signal);
    }
}
