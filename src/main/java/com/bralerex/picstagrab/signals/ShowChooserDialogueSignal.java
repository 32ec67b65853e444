/*
 * Asks whatever listens on observe to show an image chooser, and carries the callback that
 * receives the picked Uri. showImageChooser publishes a first request;
 * reSendAfterPermissionResponse publishes a copy with isAfterPermissionRequest set, so a
 * subscriber can tell a replay after a permission answer from the first request. The
 * PublishSubject delivers only to subscribers present at publish time.
 */
package com.bralerex.picstagrab.signals;

import android.net.Uri;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * General signal to show a chooser list dialogue
 */
public class ShowChooserDialogueSignal {

    private static PublishSubject<ShowChooserDialogueSignal> subject = PublishSubject.create();
    private static Observable<ShowChooserDialogueSignal> observable;
    private boolean isAfterPermissionRequest;

    /**
     * Chooser type for picking an image.
     */
    public static final int CHOOSE_IMAGE = 1;



    private boolean isShowImageChooser;
    /**
     * Invoked by the listener with the chosen Uri; held by reference and handed unchanged to any
     * replay.
     */
    private OnItemChosen itemChosenCallback;

    public static Observable<ShowChooserDialogueSignal> observe() {
        if(observable == null){
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }

    public static void showImageChooser(OnItemChosen callback) {
        ShowChooserDialogueSignal signal = new ShowChooserDialogueSignal();
        signal.isShowImageChooser = true;
        signal.itemChosenCallback = callback;
        publish(signal);
    }

    /**
     * Builds a new signal instead of changing source, copying the chooser flag and the same
     * callback object and marking the copy as a replay.
     */
    public static void reSendAfterPermissionResponse(ShowChooserDialogueSignal source) {
        ShowChooserDialogueSignal signal = new ShowChooserDialogueSignal();
        signal.isShowImageChooser = source.isShowImageChooser;
        signal.itemChosenCallback = source.itemChosenCallback;
        signal.isAfterPermissionRequest = true;
        publish(signal);
    }



    public boolean isShowImageChooser() {
        return isShowImageChooser;
    }

    public boolean isAfterPermissionRequest() {
        return isAfterPermissionRequest;
    }

    public OnItemChosen getItemChosenCallback() {
        return itemChosenCallback;
    }


    private static void publish(ShowChooserDialogueSignal signal) {
        subject.onNext(signal);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShowChooserDialogueSignal)) {
            return false;
        }

        ShowChooserDialogueSignal that = (ShowChooserDialogueSignal) obj;

        // The callback is not part of equality: two requests with different callbacks but the same
        // two flags compare equal, and hashCode uses the same two flags to stay consistent.
        return Objects.equal(this.isShowImageChooser, that.isShowImageChooser)
                && this.isAfterPermissionRequest == that.isAfterPermissionRequest;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isShowImageChooser, isAfterPermissionRequest);
    }


    /**
     * Implemented by the requester to receive the Uri picked in the chooser.
     */
    public interface OnItemChosen{
        public void itemChosen(Uri uri);
    }
}
