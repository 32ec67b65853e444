/*
 * Asks a receiver to show a user or a media item, share media or download it, carrying the data
 * each action needs. Each factory sets one action flag plus its payload and publishes a fresh
 * signal through a PublishSubject; unset fields keep their defaults, false or null. A receiver can
 * republish a signal it got through reSendAfterPermissionResponse. That repeats the action with
 * the isAfterPermissionRequest marker set.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.datamodels.MediaModel;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LaunchIGSignal {
    private boolean isShowMedia;

    private String link;
    private String caption;
    private String id;
    private boolean isShowUser;
    private boolean isShareMedia;
    private MediaModel media;
    private boolean download;
    private boolean toIGOnly;
    /**
     * Set only by reSendAfterPermissionResponse; every factory leaves it false.
     */
    private boolean isAfterPermissionRequest;

    private static PublishSubject<LaunchIGSignal> subject = PublishSubject.create();
    private static Observable<LaunchIGSignal>observable;

    public static Observable<LaunchIGSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    public static void showUser(String id) {
        LaunchIGSignal signal = new LaunchIGSignal();
        signal.isShowUser = true;
        signal.id = id;
        publish(signal);
    }

    /**
     * Only showMedia fills link, and only shareMedia fills caption, so in other signals getLink
     * and getCaption return null.
     */
    public static void showMedia(String id, String link) {
        LaunchIGSignal signal = new LaunchIGSignal();
        signal.isShowMedia = true;
        signal.id = id;
        signal.link = link;
        publish(signal);
    }

    public static void shareMedia(MediaModel media, boolean toIGOnly, String caption) {
        LaunchIGSignal signal = new LaunchIGSignal();
        signal.isShareMedia = true;
        signal.media = media;
        signal.toIGOnly = toIGOnly;
        signal.caption = caption;
        publish(signal);
    }

    /**
     * A download signal has download true but isShareMedia false. A receiver that branches on
     * isShareMedia will not treat it as a share, even though both kinds carry media.
     */
    public static void downloadMedia(MediaModel media) {
        LaunchIGSignal signal = new LaunchIGSignal();
        signal.download = true;
        signal.media = media;
        publish(signal);
    }


    public boolean isDownload() {
        return this.download;
    }

    public boolean isShowUser() {
        return this.isShowUser;
    }

    public boolean isToIGOnly() {
        return this.toIGOnly;
    }

    public boolean isShowMedia() {
        return this.isShowMedia;
    }

    public boolean isShareMedia() {
        return this.isShareMedia;
    }

    public String getId() {
        return this.id;
    }

    public MediaModel getMedia() {
        return this.media;
    }

    private static void publish(LaunchIGSignal signal) {
        subject.onNext(signal);
    }

    /**
     * Copies every field. isAfterPermissionRequest is set so a receiver can tell this second send
     * from the first.
     */
    public static void reSendAfterPermissionResponse(LaunchIGSignal that) {
        // Builds a new instance instead of changing the received one, so the original stays
        // unchanged for any subscriber still holding it.
        LaunchIGSignal signal = new LaunchIGSignal();
        signal.isShowMedia = that.isShowMedia;
        signal.id = that.id;
        signal.isShowUser = that.isShowUser;
        signal.isShareMedia = that.isShareMedia;
        signal.media = that.media;
        signal.download = that.download;
        signal.toIGOnly = that.toIGOnly;
        signal.link = that.link;
        signal.caption = that.caption;
        // equals includes this marker, so the resent copy never equals the signal it came from.
        // Resending an already resent signal gives a copy equal to that first resend, since every
        // compared field matches.
        signal.isAfterPermissionRequest = true;
        publish(signal);
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LaunchIGSignal)) return false;

        LaunchIGSignal that = (LaunchIGSignal) o;

        // Equality and the hash cover the four action flags, id, media, toIGOnly and the resend
        // marker.
        return Objects.equal(this.isShowMedia, that.isShowMedia)
                && Objects.equal(this.id, that.id)
                && Objects.equal(this.isShowUser, that.isShowUser)
                && Objects.equal(this.isShareMedia, that.isShareMedia)
                && Objects.equal(this.media, that.media)
                && Objects.equal(this.download, that.download)
                && Objects.equal(this.toIGOnly, that.toIGOnly)
                && Objects.equal(this.isAfterPermissionRequest, that.isAfterPermissionRequest);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isShowMedia, isShowUser, id, isShareMedia, media, toIGOnly, download, isAfterPermissionRequest);
    }

    public String getLink() {
        return link;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isAfterPermissionRequest() {
        return isAfterPermissionRequest;
    }
}
