/*
 * Broadcasts two user events, a user being selected and a user logging in, over a shared
 * PublishSubject. Each factory publishes a new signal with one of the two flags set, and
 * subscribers from observe check isUserSelected or isUserLoggedIn to tell them apart. Only
 * subscribers attached at publish time receive a signal.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

public class UserSignal {

    private static PublishSubject<UserSignal> subject = PublishSubject.create();
    private static Observable<UserSignal> observable;


    private boolean userLoggedIn;
    private boolean userSelected;

    /**
     * Creates the read-only view once and reuses it; stream errors are rethrown wrapped in a
     * RuntimeException.
     */
    public static Observable<UserSignal> observe() {
        if (observable == null) {
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }


    public static void userSelected() {
        UserSignal signal = new UserSignal();
        signal.userSelected = true;
        publish(signal);
    }

    public static void userLoggedIn() {
        UserSignal signal = new UserSignal();
        signal.userLoggedIn = true;
        publish(signal);
    }


    private static void publish(UserSignal signal) {
        subject.onNext(signal);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserSignal)) {
            return false;
        }

        UserSignal that = (UserSignal) obj;

        // Two signals of the same kind are always equal, since they carry no other data.
        return Objects.equal(this.userLoggedIn, that.userLoggedIn)
                && Objects.equal(this.userSelected, that.userSelected);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userLoggedIn, userSelected);
    }


    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public boolean isUserSelected() {
        return userSelected;
    }
}
