/*
 * Shows an image whose Matrix is changed by touch: a ScaleGestureDetector turns two-finger pinches
 * into scale steps around the pinch focus, and single-finger drags outside a pinch become
 * translations. Each step is clamped so the total zoom stays between 1 and maxZoom. Both paths
 * post-multiply the same matrix and apply it again, so pans and zooms accumulate.
 */
package com.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that the person zooms with two fingers (from its own size up to the max zoom) and
 * moves with one.
 */
public class ZoomableImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;

    public ZoomableImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: with zoom 2, maxZoom 3 and a step factor of 2, next = min(3, 4) = 3, so
                // the matrix is scaled by 3 / 2 = 1.5 and lands exactly on the limit.
                float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = next / zoom;
                zoom = next;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, including ACTION_DOWN, so isInProgress below
        // reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
