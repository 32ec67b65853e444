/*
 * Reports three watermark events over a shared PublishSubject: a watermark chosen, the choice
 * cancelled, or a watermark placed with its scale, opacity and position. Each factory builds a new
 * signal with one of the three flags set and publishes it. Subscribers from observe check
 * isWatermarkSelected, isCancelled or isWatermarkPlaced before reading the fields that kind fills.
 * Fields a kind does not fill keep their defaults, such as zero scale and opacity for a selection.
 */
package com.bralerex.picstagrab.signals;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.google.common.base.Objects;
import com.bralerex.picstagrab.frontpage.watermarks.manager.WatermarkModel;

import rx.Observable;
import rx.subjects.PublishSubject;

public class WatermarkSelectedSignal {

    private static PublishSubject<WatermarkSelectedSignal> subject = PublishSubject.create();
    private static Observable<WatermarkSelectedSignal> observable;
    private WatermarkModel watermark;
    private boolean isCancelled;
    private int opacity;
    private float scale;
    private boolean isWatermarkPlaced;
    private boolean isWatermarkSelected;
    /**
     * Null unless the signal came from watermarkPlaced; getLocation hides this by returning the
     * origin.
     */
    private PointF location;


    public static Observable<WatermarkSelectedSignal> observe(){
        if(observable == null) {
            observable = subject
                    .asObservable()
                    .doOnError(e -> {
                        throw new RuntimeException(e);
                    });
        }
        return observable;
    }



    public static void watermarkSelected(WatermarkModel watermark) {
        WatermarkSelectedSignal signal = new WatermarkSelectedSignal();
        signal.watermark = watermark;
        signal.isWatermarkSelected = true;
        publish(signal);
    }

    /**
     * Carries no watermark, so getWatermark returns null for a cancel signal.
     */
    public static void cancel() {
        WatermarkSelectedSignal signal = new WatermarkSelectedSignal();
        signal.isCancelled = true;
        publish(signal);
    }

    /**
     * Wraps the drawable in a new model named "placed" and stores x and y as one point, e.g. x
     * 12.5 and y 40 give location (12.5, 40); scale and opacity are passed through unchanged.
     */
    public static void watermarkPlaced(Drawable image, float scale, int opacity, float x, float y) {
        WatermarkSelectedSignal signal = new WatermarkSelectedSignal();
        signal.watermark = WatermarkModel.createWatermark("placed", image);
        signal.isWatermarkPlaced = true;
        signal.scale = scale;
        signal.opacity = opacity;
        signal.location = new PointF(x, y);
        publish(signal);
    }


    public WatermarkModel getWatermark() {
        return watermark;
    }


    private static void publish(WatermarkSelectedSignal signal) {
        subject.onNext(signal);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WatermarkSelectedSignal)) {
            return false;
        }

        WatermarkSelectedSignal that = (WatermarkSelectedSignal) obj;

        // Uses getLocation rather than the field, so a signal without a stored location is
        // compared through a freshly made origin point.
        return Objects.equal(this.getWatermark(), that.getWatermark())
                && Objects.equal(this.opacity, that.opacity)
                && Objects.equal(this.scale, that.scale)
                && Objects.equal(this.isCancelled, that.isCancelled)
                && Objects.equal(this.isWatermarkPlaced, that.isWatermarkPlaced)
                && Objects.equal(this.isWatermarkSelected, that.isWatermarkSelected)
                && Objects.equal(this.getLocation(), that.getLocation());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getWatermark(), getLocation(), isCancelled, opacity, scale, isWatermarkPlaced, isWatermarkSelected);
    }

    public float getScale() {
        return scale;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * When no location was stored, returns a new point at (0, 0) on each call, so callers never
     * receive null; a stored point is returned as is, shared with the signal.
     */
    public PointF getLocation() {
        if (location != null) return location;
        return new PointF(0, 0);
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isWatermarkPlaced() {
        return isWatermarkPlaced;
    }


    public boolean isWatermarkSelected() {
        return isWatermarkSelected;
    }

}
