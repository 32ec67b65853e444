/*
 * Carries the result of picking a caption to whoever listens on observe(). captionSelected
 * publishes the chosen model, and cancel publishes a signal marked cancelled, so a subscriber
 * should check isCancelled before using getCaption. The stream is a PublishSubject, so only
 * subscribers present at publish time see a signal; nothing is replayed.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.frontpage.captions.manager.CaptionModel;

import rx.Observable;
import rx.subjects.PublishSubject;

public class CaptionSelectedSignal {

    private CaptionModel caption;
    private boolean cancelled;

    private static PublishSubject<CaptionSelectedSignal> subject = PublishSubject.create();
    private static Observable<CaptionSelectedSignal>observable;

    public static Observable<CaptionSelectedSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    public static void cancel() {
        CaptionSelectedSignal signal = new CaptionSelectedSignal();
        // A cancelled signal carries CaptionModel.EMPTY() in place of a chosen caption. Because
        // equals compares both the caption and the cancelled flag, a cancel never equals a plain
        // selection of that same model.
        signal.caption = CaptionModel.EMPTY();
        signal.cancelled = true;
        publish(signal);
    }

    public static void captionSelected(CaptionModel caption) {
        CaptionSelectedSignal signal = new CaptionSelectedSignal();
        signal.caption = caption;
        publish(signal);
    }

    public CaptionModel getCaption() {
        return caption;
    }

    private static void publish(CaptionSelectedSignal signal) {
        subject.onNext(signal);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CaptionSelectedSignal)) return false;

        CaptionSelectedSignal that = (CaptionSelectedSignal) o;

        return Objects.equal(this.getCaption(), that.getCaption())
                && Objects.equal(this.cancelled, that.cancelled);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(caption, cancelled);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
