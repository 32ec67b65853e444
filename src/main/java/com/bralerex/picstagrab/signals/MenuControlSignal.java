/*
 * Sends open, lock and unlock commands for a menu through a BehaviorSubject, with one flag set per
 * signal. The subject replays its last value, so a subscriber that attaches later still learns the
 * most recent command, for example whether the menu was last locked or unlocked.
 */
package com.bralerex.picstagrab.signals;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class MenuControlSignal {

    /**
     * Lock and unlock are separate flags, so a receiver tells them apart by checking both; an open
     * signal has both false.
     */
    private boolean isOpen;
    private boolean isLock;
    private boolean isUnlock;

    private static BehaviorSubject<MenuControlSignal> subject = BehaviorSubject.create();
    private static Observable<MenuControlSignal> observable;

    public static Observable<MenuControlSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    public static void open() {
        MenuControlSignal signal = new MenuControlSignal();
        signal.isOpen = true;
        publish(signal);
    }

    public static void lock() {
        MenuControlSignal signal = new MenuControlSignal();
        signal.isLock = true;
        publish(signal);
    }

    public static void unlock() {
        MenuControlSignal signal = new MenuControlSignal();
        signal.isUnlock = true;
        publish(signal);
    }

    private static void publish(MenuControlSignal signal) {
        subject.onNext(signal);
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    public boolean isLock() {
        return this.isLock;
    }

    public boolean isUnlock() {
        return this.isUnlock;
    }
}
