/*
 * Keeps one Matrix that maps the drawable's intrinsic pixels into the padded frame and pushes it
 * to the view through applyMatrix after every change. fillFrame resets it to the cover scale
 * whenever the bitmap or the view size changes. Touches go to a ScaleGestureDetector for pinches
 * and, while no pinch runs, to a GestureDetector for scrolls and double taps. zoomBy clamps the
 * scale between the cover scale and five times it, and applyMatrix then slides the picture so no
 * gap shows at any edge.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose bounds are the crop frame: the picture always covers the view and can be
 * moved with a pan, zoomed with a pinch, and zoomed in or back with a double tap. The image
 * matrix (getImageMatrix) tells which part of the picture the frame shows.
 */
public class ScaleImageView extends ImageView {

    /**
     * A multiple of myMinScale, not an absolute scale.
     */
    private static final float MAX_ZOOM = 5f;
    private final Matrix myMatrix = new Matrix();
    /**
     * The cover scale from the last fillFrame; it is the lower zoom bound and the base of the
     * upper one.
     */
    private float myMinScale = 1f;
    private ScaleGestureDetector myScaleDetector;
    private GestureDetector myGestureDetector;

    public ScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX makes the view draw through setImageMatrix; other scale types would ignore
        // myMatrix.
        setScaleType(ScaleType.MATRIX);
        myScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it into
                // the current scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        myGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives the distance as last position minus new one, so it is
                // negated to make the picture follow the finger.
                myMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin treats float error after zooming back to the minimum as not
                // zoomed; above it a double tap resets, otherwise it doubles around the tap,
                // clamped by zoomBy.
                if (currentScale() > myMinScale * 1.01f) {
                    fillFrame();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Every new bitmap starts at cover scale, dropping the previous zoom and pan.
        fillFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the cover scale for the new size; while the size is still 0 fillFrame returns
        // without change.
        fillFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view or one without a picture falls back to plain ImageView handling.
        if (!isEnabled() || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        myScaleDetector.onTouchEvent(event);
        // Scrolls and double taps are skipped during a pinch, so a two-finger move does not also
        // pan.
        if (!myScaleDetector.isInProgress()) {
            myGestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so the detectors receive each gesture from its start.
        return true;
    }

    private float frameWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float frameHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float currentScale() {
        float[] values = new float[9];
        myMatrix.getValues(values);
        // Only the X scale is read; the matrix only ever gets uniform postScale calls and
        // translations, so X and Y scale stay equal.
        return values[Matrix.MSCALE_X];
    }

    /** Scales the picture so it just covers the frame, centred. */
    private void fillFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || frameWidth() <= 0 || frameHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The larger ratio makes both sides cover; a 300x300 frame and a 600x400 picture give
        // max(0.5, 0.75) = 0.75, a 450x300 picture shifted by (300 - 450) / 2 = -75 to centre it.
        myMinScale = Math.max(frameWidth() / dw, frameHeight() / dh);
        myMatrix.reset();
        myMatrix.postScale(myMinScale, myMinScale);
        myMatrix.postTranslate((frameWidth() - dw * myMinScale) / 2f, (frameHeight() - dh * myMinScale) / 2f);
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // For example with minimum 0.75, current 3.5 and factor 1.2, 4.2 is clamped to 3.75;
        // scaling by target / scale lands exactly on the bound.
        float target = Math.max(myMinScale, Math.min(scale * factor, myMinScale * MAX_ZOOM));
        // The focus moves from view to frame coordinates, as the matrix works inside the padding.
        myMatrix.postScale(target / scale, target / scale, focusX - getPaddingLeft(), focusY - getPaddingTop());
        applyMatrix();
    }

    /** Keeps the picture covering the frame, then shows it. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            myMatrix.mapRect(bounds);
            float dx = 0, dy = 0;
            // A left edge inside the frame, say at 20, gives dx = -20; otherwise a right edge
            // short of the width is pushed out to it. As the scale never drops below the cover
            // scale, one correction per axis is enough.
            if (bounds.left > 0) dx = -bounds.left;
            else if (bounds.right < frameWidth()) dx = frameWidth() - bounds.right;
            if (bounds.top > 0) dy = -bounds.top;
            else if (bounds.bottom < frameHeight()) dy = frameHeight() - bounds.bottom;
            myMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(myMatrix);
    }
}
