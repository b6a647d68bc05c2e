/*
 * Animatable spinner. A ValueAnimator moves the arc's start angle from 0 to 360 once a second,
 * forever and at even speed, and each step redraws the drawable. draw paints a 270-degree white
 * arc with round caps, sized to the smaller side of the bounds.
 */
package app.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A busy spinner: an arc turning round inside the drawable's bounds while started.
 */
public class LoadingAnimationDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public LoadingAnimationDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void start() {
        // The isStarted check keeps a second start from resetting the turn to 0 degrees.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Cancel leaves angle at its last value, so a stopped spinner draws frozen where it
        // stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        if (size <= 0) {
            return;
        }
        // For 100x80 bounds: size 80, stroke 8, half 32, so the arc's box is 64 px square about
        // the centre. The stroke's outer edge then reaches 36 px, inside the 40 px half side.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float half = size / 2f - stroke;
        arcBounds.set(getBounds().exactCenterX() - half, getBounds().exactCenterY() - half,
                getBounds().exactCenterX() + half, getBounds().exactCenterY() + half);
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
