/*
 * Draws a drawable through an image matrix made of two parts. A base matrix turns the drawable and
 * fits it in the padded view, and a zoom matrix records pinch, double-tap and drag changes on top
 * of it. applyMatrix joins the two and shifts the result so the image stays centred or against its
 * edges, keeping that shift in the zoom matrix as well. A new drawable clears the zoom, while a
 * new size or turn rebuilds only the base.
 */
package com.prisario.gallery.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that fits the view and can be zoomed: pinch to zoom (1x to 4x), double tap to switch
 * between fitted and 2.5x, drag to move a zoomed image. A single tap counts as a click. In
 * animated mode (GIFs) the image is only fitted.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * The zoom matrix is only ever reset, scaled or translated, and it is applied after the base.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomEnabled = true;
    private boolean animatedMode;
    /** Extra turn of the image, in degrees (a multiple of 90). */
    private int rotationDegrees;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The new zoom is clamped to the range 1 to 4, and the matrix is scaled by its
                // ratio to the current zoom. At zoom 3 with factor 1.5 the target is min(4, 4.5) =
                // 4, so the matrix scales by 4 / 3 about the pinch focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector report it handled, so onTouchEvent
                // returns true and the view receives the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float rounding. A zoomed image returns to fitted, and a
                // fitted one zooms 2.5x around the tap when zoom is allowed.
                if (getScale() > 1.01f) {
                    setScale(1f);
                } else if (zoomEnabled && !animatedMode) {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= 1.01f) {
                    // At fitted size the drag is left unconsumed.
                    return false;
                }
                // Scroll distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
        if (!enabled) {
            setScale(1f);
        }
    }

    /**
     * Animated images are shown fitted, without zoom.
     */
    public void setAnimatedMode(boolean animated) {
        this.animatedMode = animated;
        setScale(1f);
    }

    /** The zoom relative to the fitted image (1 = fitted). */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Reads the x scale entry of the zoom matrix, falling back to the x skew entry when the
        // scale entry is zero.
        return values[Matrix.MSCALE_X] == 0 ? Math.abs(values[Matrix.MSKEW_X]) : Math.abs(values[Matrix.MSCALE_X]);
    }

    /** Zooms to scale times the fitted size, around the middle (1 shows the fitted image). */
    public void setScale(float scale) {
        zoomMatrix.reset();
        // A value of 1 or less keeps the reset matrix, which is the fitted image; larger values
        // are capped at 4 and applied about the view centre.
        if (scale > 1f) {
            zoomMatrix.postScale(Math.min(scale, MAX_SCALE), Math.min(scale, MAX_SCALE), getWidth() / 2f, getHeight() / 2f);
        }
        applyMatrix();
    }

    protected void setRotationDegrees(int degrees) {
        // Brings any angle into the range 0 to 359, so -90 becomes 270.
        this.rotationDegrees = ((degrees % 360) + 360) % 360;
        if (baseMatrix == null) {
            return;
        }
        updateBaseMatrix();
    }

    protected int getRotationDegrees() {
        return rotationDegrees;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable before this class's field initialisers
        // have run, while the matrices are still null; such a call skips fitting.
        if (zoomMatrix == null) {
            return;
        }
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    /** Fits the (turned) drawable in the middle of the view. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            applyMatrix();
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            dw = viewWidth;
            dh = viewHeight;
        }
        boolean turned = rotationDegrees % 180 != 0;
        float shownWidth = turned ? dh : dw;
        float shownHeight = turned ? dw : dh;
        // A 4000 x 3000 drawable turned 90 degrees in a 1080 x 1920 content area shows as 3000 x
        // 4000, so the scale is min(0.36, 0.48) = 0.36.
        float scale = Math.min(viewWidth / shownWidth, viewHeight / shownHeight);
        // The drawable's centre is moved to the origin first so that the turn and the scale act
        // about it; afterwards it is placed at the content centre.
        baseMatrix.postTranslate(-dw / 2f, -dh / 2f);
        baseMatrix.postRotate(rotationDegrees);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(getPaddingLeft() + viewWidth / 2f, getPaddingTop() + viewHeight / 2f);
        applyMatrix();
    }

    /** Keeps a zoomed image covering the view where it can, then shows base and zoom together. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // Because zoom is applied after the base, zoom coordinates are view pixels, which matches
        // the tap and focus points passed to it.
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // On each axis, an image no larger than the view is centred, and a larger one moves
            // only far enough to close a gap at an edge. In a view 1000 wide, an 800-wide image at
            // left 50 gets dx = 50, and a 2000-wide image at left 100 gets dx = -100.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            if (dx != 0 || dy != 0) {
                // Keeping the shift in the zoom matrix means the next gesture starts from the
                // corrected position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && !animatedMode) {
            scaleDetector.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // A zoomed image keeps the drag; a fitted one lets the pager swipe.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        return handled || super.onTouchEvent(event);
    }
}
