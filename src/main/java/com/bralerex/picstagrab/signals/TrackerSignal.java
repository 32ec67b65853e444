/*
 * Carries analytics requests of three kinds through a shared stream: screen views, actions with a
 * type and a name, and an on/off switch for tracking. Each static method builds a signal with its
 * kind flag set plus that kind's data, then publishes it. The stream is a BehaviorSubject, so a
 * subscriber that attaches late still receives the most recent signal at once and then every later
 * one. A subscriber attaching before anything was published receives nothing until the first
 * publish.
 */
package com.bralerex.picstagrab.signals;

import com.google.common.base.Objects;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * General signal for tracker events.
 */
public class TrackerSignal {

    /**
     * Holds the latest signal and replays it to each new subscriber.
     */
    private static BehaviorSubject<TrackerSignal> subject = BehaviorSubject.create();
    private static Observable<TrackerSignal> observable;

    private String actionToTrack;
    private String actionType;
    private String screenToTrack;
    private boolean screenTracker;
    /**
     * Marks a signal from setTrackingEnabled; only then does trackerEnabled carry a chosen value,
     * since other signals leave it false by default.
     */
    private boolean trackerEnabledSetter;
    private boolean trackerEnabled;
    private boolean actionTracker;


    /**
     * Builds and caches the read-only view on first use; because the subject replays its last
     * value, each subscription through it starts with the most recent signal.
     */
    public static Observable<TrackerSignal> observe() {
        if (observable == null) {
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }


    public boolean isScreenTracker() {
        return screenTracker;
    }

    public boolean isActionTracker() {
        return actionTracker;
    }


    public String getActionToTrack() {
        return actionToTrack;
    }

    public String getActionType() {
        return actionType;
    }

    public String getScreenToTrack() {
        return screenToTrack;
    }

    public static void trackScreen(String screen) {
        TrackerSignal signal = new TrackerSignal();
        signal.screenTracker = true;
        signal.screenToTrack = screen;
        publish(signal);
    }

    public static void setTrackingEnabled(boolean val) {
        TrackerSignal signal = new TrackerSignal();
        signal.trackerEnabledSetter = true;
        signal.trackerEnabled = val;
        publish(signal);
    }

    /**
     * Shorthand for trackAction with the fixed type "button_click", e.g. trackButtonClick("save")
     * publishes an action signal with type button_click and action save.
     */
    public static void trackButtonClick(String button) {
        trackAction("button_click", button);
    }


    public static void trackAction(String type, String action) {
        TrackerSignal signal = new TrackerSignal();
        signal.actionTracker = true;
        signal.actionType = type;
        signal.actionToTrack = action;
        publish(signal);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TrackerSignal)) {
            return false;
        }

        TrackerSignal that = (TrackerSignal) obj;

        // Every field of hashCode is compared.
        return Objects.equal(this.actionToTrack, that.actionToTrack)
                && Objects.equal(this.actionType, that.actionType)
                && Objects.equal(this.screenToTrack, that.screenToTrack)
                && Objects.equal(this.screenTracker, that.screenTracker)
                && Objects.equal(this.trackerEnabledSetter, that.trackerEnabledSetter)
                && Objects.equal(this.trackerEnabled, that.trackerEnabled)
                && Objects.equal(this.actionTracker, that.actionTracker);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                actionToTrack, actionType, screenToTrack, screenTracker, trackerEnabledSetter, trackerEnabled, actionTracker);
    }


    /**
     * Delivers the signal to current subscribers and also makes it the value the subject replays
     * to later ones.
     */
    private static void publish(TrackerSignal signal) {
        subject.onNext(signal);
    }



    public boolean isTrackerEnabledSetter() {
        return trackerEnabledSetter;
    }

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }
}
