/*
 * Announces a changed boolean setting over a shared PublishSubject. Each static factory builds a
 * signal with one of the three change flags set to true and the new value in newBoolVal, then
 * publishes it. Subscribers obtained from observe check which flag is set and read getBoolVal.
 * Only subscribers already attached when a signal is published receive it.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SettingChangedSignal {

    private static PublishSubject<SettingChangedSignal> subject = PublishSubject.create();
    private static Observable<SettingChangedSignal> observable;


    /**
     * The new value of whichever setting the set flag names; this one field serves all three
     * settings.
     */
    private boolean newBoolVal;
    /**
     * Each factory sets exactly one of these three flags, which tells subscribers which setting
     * newBoolVal belongs to.
     */
    private boolean rememberRecentsChanged;
    private boolean separateFavsChanged;
    private boolean clipboardServiceAllowed;


    /**
     * Caches a read-only view of the subject on the first call; a stream error is rethrown wrapped
     * in a RuntimeException.
     */
    public static Observable<SettingChangedSignal> observe() {
        if (observable == null) {
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }

    public static void rememberRecentsChanged(boolean newBoolVal) {
        SettingChangedSignal signal = new SettingChangedSignal();
        signal.rememberRecentsChanged = true;
        signal.newBoolVal = newBoolVal;
        publish(signal);
    }

    public static void clipboardAllowed(boolean newBoolVal) {
        SettingChangedSignal signal = new SettingChangedSignal();
        signal.clipboardServiceAllowed = true;
        signal.newBoolVal = newBoolVal;
        publish(signal);

    }

    public static void separateFavsChanged(boolean newBoolVal) {
        SettingChangedSignal signal = new SettingChangedSignal();
        signal.separateFavsChanged = true;
        signal.newBoolVal = newBoolVal;
        publish(signal);
    }

    private static void publish(SettingChangedSignal signal) {
        subject.onNext(signal);
    }




    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof SettingChangedSignal)) {
            return false;
        }

        SettingChangedSignal that = (SettingChangedSignal) obj;

        // Two signals are equal only when they name the same setting and carry the same value,
        // e.g. separateFavsChanged(true) equals another separateFavsChanged(true) but not
        // rememberRecentsChanged(true).
        return Objects.equal(this.newBoolVal, that.newBoolVal)
                && Objects.equal(this.rememberRecentsChanged, that.rememberRecentsChanged)
                && Objects.equal(this.clipboardServiceAllowed, that.clipboardServiceAllowed)
                && Objects.equal(this.separateFavsChanged, that.separateFavsChanged);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                newBoolVal, rememberRecentsChanged, separateFavsChanged, clipboardServiceAllowed);
    }

    /**
     * True when the signal came from clipboardAllowed.
     */
    public boolean isClipboardServiceAllowedChanged() {
        return clipboardServiceAllowed;
    }

    public boolean isRememberRecentsChanged() {
        return rememberRecentsChanged;
    }

    public boolean isSeparateFavsChanged() {
        return separateFavsChanged;
    }

    public boolean getBoolVal() {
        return newBoolVal;
    }

}
