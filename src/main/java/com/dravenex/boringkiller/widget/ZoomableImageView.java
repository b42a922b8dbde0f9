/*
 * Draws one bitmap through a single Matrix that fit, pinch and drag all edit. fit resets the
 * matrix whenever the bitmap, mode or view size changes, so any zoom or pan is lost then. Touch
 * events feed the scale detector, and one finger pans. A touch that never moved past the slop and
 * never gained a second finger counts as a tap, which calls finish.
 */
package com.dravenex.boringkiller.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.dravenex.boringkiller.ui.Finishable;

/**
 * Shows one bitmap fitted to the view; pinch zooms, one-finger drag pans, a tap calls finish().
 */
public class ZoomableImageView extends View {
    // Fits the whole bitmap inside the view.
    public static final int MODE_FIT = 1;

    private Bitmap bitmap;
    private int mode = MODE_FIT;
    private Finishable finishable;
    /**
     * Maps bitmap pixels to view pixels; onDraw uses it as it stands.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set once the gesture stops being a tap; checked on ACTION_UP.
     */
    private boolean moved;

    public ZoomableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float f = detector.getScaleFactor();
                        // Scales around the pinch focus, so the point under the fingers stays put.
                        matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                        invalidate();
                        return true;
                    }
                });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void setMode(int mode) {
        this.mode = mode;
        fit();
    }

    public void setFinishable(Finishable finishable) {
        this.finishable = finishable;
    }

    // Scales the bitmap to fit inside the view (aspect kept) and centres it.
    private void fit() {
        // Reset first, so a non-fit mode or an unknown size leaves the identity matrix, which
        // draws the bitmap at natural size in the top-left corner.
        matrix.reset();
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is 0; onSizeChanged calls fit again once the size is known.
        if (bitmap != null && w > 0 && h > 0 && mode == MODE_FIT) {
            // For example, a 400x200 bitmap in a 200x200 view gives scale min(0.5, 1) = 0.5, so it
            // is drawn 200x100 and moved down by (200 - 100) / 2 = 50.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2,
                    (h - bitmap.getHeight() * scale) / 2);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so isInProgress below reflects a pinch already under way.
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, never a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                // Pans only with one finger and no pinch. lastX and lastY still update, so the
                // next drag step does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int i = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(i);
                lastY = event.getY(i);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && finishable != null) {
                    finishable.finish();
                }
                break;
        }
        // Claims every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
