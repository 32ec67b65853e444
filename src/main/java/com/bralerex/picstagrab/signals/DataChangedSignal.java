/*
 * Tells listeners that one kind of stored data changed, so they can reload it. Each static factory
 * creates a signal with exactly one of the five flags set and pushes it through a shared
 * PublishSubject, and subscribers read the did...Change getters to decide what to refresh. No
 * signal combines flags, so two changes made together arrive as two separate signals. A subscriber
 * that joins later misses the earlier ones.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

public class DataChangedSignal {

    private boolean favoritesChanged;
    private boolean favoritePicturesChanged;
    private boolean recentsChanged;
    private boolean draftsChanged;
    private boolean captionsChanged;

    /**
     * One subject serves the whole process. observe() caches its read-only view, so once the view
     * is built every later caller gets that same Observable.
     */
    private static PublishSubject<DataChangedSignal> subject = PublishSubject.create();
    private static Observable<DataChangedSignal>observable;

    public static Observable<DataChangedSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    /**
     * Example: calling captionsChanged and then recentsChanged emits two signals. The first has
     * only didCaptionsChange true, and the second has only didRecentsChange true.
     */
    public static void captionsChanged() {
        DataChangedSignal signal = new DataChangedSignal();
        signal.captionsChanged = true;
        publish(signal);
    }

    public static void recentsChanged() {
        DataChangedSignal signal = new DataChangedSignal();
        signal.recentsChanged = true;
        publish(signal);
    }

    public static void favoritesChanged() {
        DataChangedSignal signal = new DataChangedSignal();
        signal.favoritesChanged = true;
        publish(signal);
    }

    public static void favoritePicturesChanged() {
        DataChangedSignal signal = new DataChangedSignal();
        signal.favoritePicturesChanged = true;
        publish(signal);
    }

    public static void draftsChanged() {
        DataChangedSignal signal = new DataChangedSignal();
        signal.draftsChanged = true;
        publish(signal);
    }

    public boolean didFavoritesChange() {
        return this.favoritesChanged;
    }

    public boolean didFavoritePicturesChange() {
        return this.favoritePicturesChanged;
    }

    public boolean didDraftsChange() {
        return this.draftsChanged;
    }

    public boolean didCaptionsChange() {
        return this.captionsChanged;
    }

    public boolean didRecentsChange() {
        return this.recentsChanged;
    }

    private static void publish(DataChangedSignal signal) {
        subject.onNext(signal);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataChangedSignal)) return false;

        DataChangedSignal that = (DataChangedSignal) o;

        // Equality and the hash cover all five flags. So two captionsChanged signals compare
        // equal, while a captionsChanged signal and a draftsChanged signal do not.
        return Objects.equal(this.captionsChanged, that.captionsChanged)
                && Objects.equal(this.favoritesChanged, that.favoritesChanged)
                && Objects.equal(this.recentsChanged, that.recentsChanged)
                && Objects.equal(this.draftsChanged, that.draftsChanged)
                && Objects.equal(this.favoritePicturesChanged, that.favoritePicturesChanged);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(captionsChanged, recentsChanged, draftsChanged, favoritePicturesChanged, favoritesChanged);
    }
}
