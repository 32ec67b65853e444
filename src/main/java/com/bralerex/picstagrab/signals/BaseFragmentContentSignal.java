/*
 * Broadcasts which top-level content the base screen should show, through one stream shared by the
 * whole process. frontPage builds a signal holding MEDIA and pushes it into a BehaviorSubject. Any
 * subscriber to observe(), even one that subscribes after the push, therefore receives the most
 * recent content choice first.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class BaseFragmentContentSignal {
    private Content currentContent;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber. Before the first
     * frontPage call, a new subscriber gets nothing until a signal is published.
     */
    private static BehaviorSubject<BaseFragmentContentSignal> subject = BehaviorSubject.create();
    private static Observable<BaseFragmentContentSignal>observable;

    public static Observable<BaseFragmentContentSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseFragmentContentSignal)) return false;

        BaseFragmentContentSignal that = (BaseFragmentContentSignal) o;

        return Objects.equal(currentContent, that.currentContent);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(currentContent);
    }

    public static void frontPage() {
        BaseFragmentContentSignal signal = new BaseFragmentContentSignal();
        signal.currentContent = Content.MEDIA;
        publish(signal);
    }



    private static void publish(BaseFragmentContentSignal signal) {
        subject.onNext(signal);
    }

    public Content getCurrentContent() {
        return currentContent;
    }

    public enum Content {
        MEDIA,
        SETTINGS, ABOUT, ACKNOWLEDGEMENTS, ACCOUNTS, PRIVACY_POLICY
    }


}
