/*
 * Shows a bitmap through a matrix that the user can pan and pinch-zoom. The bitmap arrives through
 * setBitmap, either directly or from an async BitmapLoadTask in loadFromUri, and the view size
 * arrives through onSizeChanged. initScale does its work only once both are known, setting the
 * starting fit and the zoom limits. Touches go to the scale and gesture detectors, which feed
 * applyScale and translateBy. Both end in computeEdgeOffset, which shifts the matrix back so no
 * gap opens at an edge.
 */
package com.prisario.gallery.module.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import util.ImageScaleTypes;
import util.MatrixUtil;

import app.image2.BitmapCropTask;
import app.image2.BitmapLoadTask;
import app.image2.CropCallback;
import app.image2.ImageLoadCallback;

public class MaxImageView extends View {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();

    private final RectF mappedRect = new RectF();
    private int viewWidth;
    private int viewHeight;
    /**
     * scale mirrors the zoom held in matrix so applyScale can clamp it between minScale and
     * maxScale without reading the matrix.
     */
    private float minScale, maxScale, scale;
    private Bitmap bitmap;
    private Paint paint;
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();

    /**
     * Static forwards that the detector listeners use to reach the private pan and zoom methods.
     */
    static void onGestureScroll(MaxImageView view, float dx, float dy) {
        view.translateBy(dx, dy);
    }

    static void onGestureScale(MaxImageView view, ScaleGestureDetector d) {
        view.applyScale(d);
    }

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetectors();
    }

    private boolean initScale() {

        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        // Once imageRect is set, later calls return true without recomputing, so the limits stay
        // those worked out for the first bitmap measured.
        if (!imageRect.isEmpty()) {
            return true;
        }
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();


        float widthRatio = 1f * viewWidth / imgWidth;
        float heightRatio = 1f * viewHeight / imgHeight;

        // The larger ratio makes the image cover the view on both axes: a 1080x1920 view and a
        // 2000x1000 image give 0.54 and 1.92, so minScale is 1.92 and maxScale 15.36.
        minScale = Math.max(widthRatio, heightRatio);
        maxScale = minScale * 8;
        scale = minScale;


        imageRect.set(0, 0, imgWidth, imgHeight);
        if (mappedRect.isEmpty()) {
            matrix.mapRect(mappedRect, imageRect);
        }
        MatrixUtil.scaleToFit(matrix, imageRect, viewRect, ImageScaleTypes.ScaleType.CENTER_CROP);

        return true;
    }

    /**
     * Returns, per axis, the shift that closes a gap between the mapped image and the view,
     * checking left before right and top before bottom: a left edge at 30 gives offsets[0] of -30.
     */
    private float[] computeEdgeOffset() {
        float[] offsets = new float[2];
        matrix.mapRect(mappedRect, imageRect);

        if (mappedRect.left > viewRect.left) offsets[0] = -mappedRect.left;
        else if (mappedRect.right < viewRect.right) offsets[0] = viewRect.right - mappedRect.right;

        if (mappedRect.top > viewRect.top) offsets[1] = viewRect.top - mappedRect.top;
        else if (mappedRect.bottom < viewRect.bottom) offsets[1] = viewRect.bottom - mappedRect.bottom;
        return offsets;
    }

    private void initGestureDetectors() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so it is
                // negated to move the image with the finger.
                MaxImageView.onGestureScroll(MaxImageView.this, -distanceX, -distanceY);
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MaxImageView.onGestureScale(MaxImageView.this, detector);
                return true;
            }
        });

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    private void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        // коррекция
        float[] offsets = computeEdgeOffset();
        if (offsets[0] != 0 || offsets[1] != 0)
            matrix.postTranslate(offsets[0], offsets[1]);

        invalidate();
    }

    private void applyScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        float temp = scale * factor;
        // Clamps the step so scale lands exactly on a limit: scale 15 with max 15.36 and factor
        // 1.1 gives 16.5, so factor becomes 1.024.
        if (temp > maxScale) factor = maxScale / scale;
        else if (temp < minScale) factor = minScale / scale;
        scale *= factor;

        matrix.postScale(factor, factor, focusX, focusY);
        // A zero move still runs the edge correction, pulling the image back if zooming about the
        // focus opened a gap.
        translateBy(0, 0);
    }

    public void loadImage(CropCallback cropCallback) {
        BitmapCropTask task = new BitmapCropTask(this, cropCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap keeps the current one but still retries initScale.
        if (bitmap != null) {
            this.bitmap = bitmap;
        }

        if (initScale()) {
            invalidate();
        }
    }

    public void loadFromUri(Context context, Uri uri, int maxResolution, final ImageLoadCallback callback) {
        // The task hands back the loaded bitmap or null; null reports onFailed and leaves the view
        // unchanged.
        BitmapLoadTask task = new BitmapLoadTask(context, uri, maxResolution, bitmap -> {
            if (bitmap != null) {
                setBitmap(bitmap);
                callback.onLoaded();
            } else
                callback.onFailed();
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        viewRect.set(0, 0, w, h);
        // Size may come before or after the bitmap; whichever arrives second lets initScale
        // finish.
        if (initScale()) {
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // масштабирование в первую очередь
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
