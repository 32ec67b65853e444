/*
 * Reports the outcome of a purchase to listeners. Three factories mark which item was bought, and
 * purchaseFailed marks a failure; each sets exactly one flag on a fresh signal pushed through a
 * PublishSubject. A failure signal does not say which item failed. Nothing is replayed, so only
 * subscribers present at the moment of publishing hear about a purchase.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PurchasedSignal {
    /**
     * Exactly one of these four flags is true in any published signal, so a receiver checking them
     * in turn can stop at the first true one.
     */
    private boolean noAdsPurchased;
    private boolean purchaseFailed;
    private boolean noFullscreenAdsPurchased;
    private boolean coffeePurchased;

    private static PublishSubject<PurchasedSignal> subject = PublishSubject.create();
    private static Observable<PurchasedSignal> observable;

    public static Observable<PurchasedSignal> observe() {
        if (observable == null) observable = subject.asObservable().doOnError((e)-> {throw new RuntimeException(e); });
        return observable;
    }

    public static void noAdsPurchased() {
        PurchasedSignal signal = new PurchasedSignal();
        signal.noAdsPurchased = true;
        publish(signal);
    }

    public static void purchaseFailed() {
        PurchasedSignal signal = new PurchasedSignal();
        signal.purchaseFailed = true;
        publish(signal);
    }

    public static void coffeePurchased() {
        PurchasedSignal signal = new PurchasedSignal();
        signal.coffeePurchased = true;
        publish(signal);
    }

    public static void noFullscreenAdsPurchased() {
        PurchasedSignal signal = new PurchasedSignal();
        signal.noFullscreenAdsPurchased = true;
        publish(signal);
    }

    public boolean isNoAdsPurchased() {
        return noAdsPurchased;
    }

    public boolean isPurchaseFailed() {
        return purchaseFailed;
    }

    public boolean isNoFullscreenAdsPurchased() {
        return noFullscreenAdsPurchased;
    }

    public boolean isCoffeePurchased() {
        return coffeePurchased;
    }

    private static void publish(PurchasedSignal signal) {
        subject.onNext(signal);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PurchasedSignal)) return false;

        PurchasedSignal that = (PurchasedSignal) o;

        // All four flags take part in equality and the hash. Signals from the same factory
        // therefore compare equal, and signals from different factories do not.
        return Objects.equal(this.noAdsPurchased, that.noAdsPurchased)
                && Objects.equal(this.noFullscreenAdsPurchased, that.noFullscreenAdsPurchased)
                && Objects.equal(this.coffeePurchased, that.coffeePurchased)
                && Objects.equal(this.purchaseFailed, that.purchaseFailed);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(noAdsPurchased, coffeePurchased, purchaseFailed, noFullscreenAdsPurchased);
    }
}
