/*
 * Lets the user place a watermark over a picture: dragging on the picture moves the watermark, a
 * two-finger pinch scales it, and a slider sets its opacity. Save converts the watermark's
 * on-screen scale and position into the picture's own pixel scale and sends them, with the
 * drawable, through WatermarkSelectedSignal. Cancel and back both send a cancel.
 * setPictureAndWatermark supplies the two drawables. onPageSelected and onPageUnselected add and
 * remove the back listener, so they should be called in pairs.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.signals.NavigationControlSignal;
import com.bralerex.picstagrab.signals.TrackerSignal;
import com.bralerex.picstagrab.signals.WatermarkSelectedSignal;

public class AddWatermarkToPictureView extends LinearLayout  {
    @BindView(R.id.original_image) ImageView originalImageView;
    @BindView(R.id.watermark_image) ImageView watermarkImageView;
    @BindView(R.id.opacity_slider) SeekBar opacitySlider;
    @BindView(R.id.cancel_button) Button cancelButton;
    @BindView(R.id.save_button) Button saveButton;


    /**
     * Returning true consumes the back press as a cancel. The listener is registered only between
     * onPageSelected and onPageUnselected.
     */
    NavigationControlSignal.BackPressedListener backPressedListener = new NavigationControlSignal.BackPressedListener() {
        @Override
        public boolean onBackPressed() {
            WatermarkSelectedSignal.cancel();
            return true;
        }
    };

    public AddWatermarkToPictureView(Context context) {
        super(context);
        init(context);
    }

    public AddWatermarkToPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddWatermarkToPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the layout is inflated into this view and the fields are
     * bound before construction returns.
     */
    private void init(Context context) {
        inflate(context, R.layout.add_watermark_to_picture_view, this);
        ButterKnife.bind(this);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WatermarkSelectedSignal.cancel();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getImageAlpha needs API 16, so on older versions tapping save does nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                {

                    // Both drawables must be set. The ratio maps displayed pixels to picture
                    // pixels using height only. Example: a picture 2000 pixels high shown 500
                    // pixels high gives a ratio of 4.
                    float originalHeight = originalImageView.getDrawable().getIntrinsicHeight(); //the real height of the picture
                    float originalDisplayHeight = originalImageView.getMeasuredHeight();
                    float heightScale = originalHeight/originalDisplayHeight; //the scalefactor in the imageview
                    float watermarkHeight = watermarkImageView.getDrawable().getIntrinsicHeight();
                    float watermarkDisplayHeight = watermarkImageView.getMeasuredHeight();

                    // The same height ratio scales the watermark's scale and both coordinates.
                    // With a ratio of 4, a watermark at scaleX 0.5 and x 100 is sent as scale 2
                    // and x 400.
                    float scale = watermarkImageView.getScaleX() * heightScale;
                    int opacity = watermarkImageView.getImageAlpha();
                    float x = watermarkImageView.getX() * heightScale;
                    float y = watermarkImageView.getY() * heightScale;

                    WatermarkSelectedSignal.watermarkPlaced(
                            watermarkImageView.getDrawable(),
                            scale,
                            opacity,
                            x,
                            y);
                }
            }
        });

        opacitySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is inverted into alpha: progress 0 gives alpha 255, which is fully
                // opaque, and progress 55 gives 200.
                watermarkImageView.setImageAlpha(255-seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // At an alpha of 255 this gives progress 0.
        int progress = watermarkImageView.getImageAlpha()-255;
        opacitySlider.setProgress(progress);

        // Touches on the picture move and scale the watermark view; the picture itself stays where
        // it is.
        originalImageView.setOnTouchListener(new View.OnTouchListener() {
            private static final int MODE_NONE  = 0;
            private static final int MODE_DRAG  = 1;
            private static final int MODE_ZOOM  = 2;

            // downPoint is where the first finger went down. startPoint is where the watermark was
            // at that moment. Moves are measured from these two points.
            PointF downPoint = new PointF(); // Record Mouse Position When Pressed Down
            PointF start     = new PointF();
            PointF startPoint = new PointF(); // Record Start Position of 'img'
            PointF mid       = new PointF();
            float oldDist    = 1f;
            float oldScale   = 1f;
            PointF oldDistPoint = new PointF();
            private int mode = MODE_NONE;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer index, so a second finger's down and up events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mode = MODE_DRAG;
                        downPoint.x = event.getX();
                        downPoint.y = event.getY();
                        startPoint = new PointF(watermarkImageView.getX(), watermarkImageView.getY());
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger switches to zoom and records the current finger distance
                        // and watermark scale as the starting point for the pinch.
                        mode = MODE_ZOOM;
                        oldDist = spacing(event);
                        oldDistPoint = spacingPoint(event);
                        if (oldDist > 10f) {
                            midPoint(mid, event);
                        }
                        oldScale = watermarkImageView.getScaleX();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture. Dragging resumes only after a new
                        // first-finger down.
                        mode = MODE_NONE;
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = MODE_NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode==MODE_DRAG) {
                            // The finger's offset is added to the watermark's start position.
                            // Example: a finger moving from (100,200) to (130,180) moves the
                            // watermark 30 right and 20 up.
                            PointF move = new PointF( event.getX() - downPoint.x, event.getY() - downPoint.y);
                            watermarkImageView.setX((int)(startPoint.x + move.x));
                            watermarkImageView.setY((int)(startPoint.y + move.y));
                        } else if (mode == MODE_ZOOM) {
                            PointF pt = spacingPoint(event);
                            float newDist = spacing(event);
                            // The scale changes in proportion to the finger spread. Fingers that
                            // start 200 apart at scale 1.5 and spread to 300 give 2.25.
                            float scale  =  (newDist/oldDist) * oldScale;
                            zoom(scale, scale, start);
                        }
                }
                return true;
            }
        });
    }

    /**
     * Sets the pivot before scaling, so the scale is applied around that point as a view
     * transform. The drawable itself is not changed.
     */
    public void zoom(Float x, Float y, PointF start) {
        watermarkImageView.setPivotX(start.x);
        watermarkImageView.setPivotY(start.y);

        watermarkImageView.setScaleX(x);
        watermarkImageView.setScaleY(y);
    }

    /**
     * Euclidean distance between the first two pointers. The event must carry at least two
     * pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Vector from the second pointer to the first.
     */
    private PointF spacingPoint(MotionEvent event) {
        PointF pt = new PointF();
        pt.x = event.getX(0) - event.getX(1);
        pt.y = event.getY(0) - event.getY(1);
        return pt;
    }

    /**
     * Writes the midpoint into the given point instead of allocating a new one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Must be called before save is tapped, because save reads both drawables.
     */
    public void setPictureAndWatermark(Drawable picture, Drawable watermark) {
        originalImageView.setImageDrawable(picture);
        originalImageView.invalidate();
        watermarkImageView.setImageDrawable(watermark);
        invalidate();
    }

    /**
     * Unregisters the back listener, so back presses stop cancelling once this page is no longer
     * shown.
     */
    public void onPageUnselected() {
        NavigationControlSignal.removeBackPressedListener(backPressedListener);
    }

    public void onPageSelected() {
        TrackerSignal.trackScreen("Add watermark to picture");
        NavigationControlSignal.addBackPressedListener(backPressedListener);
    }
}
