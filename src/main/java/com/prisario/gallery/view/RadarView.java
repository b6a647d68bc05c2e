/*
 * Draws three concentric rings plus a sweep-gradient beam rotated by angle. start runs an
 * endlessly repeating 2-second linear animator from 0 to 360 that is offset by the angle saved at
 * start, so a restarted beam continues where it stopped. stop cancels and drops the animator, and
 * detaching calls stop. onSizeChanged rebuilds the gradient around the new centre for onDraw to
 * use.
 */
package com.prisario.gallery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The scan screens' radar: rings with a beam that turns round while a scan runs.
 */
public class RadarView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x662196F3);
    }

    /** Starts turning the beam (again from where it stopped). */
    public void start() {
        // Stops a second animator from being stacked on a running one.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Fixed for this run. For example, stopped at 270 with an animated value of 120 gives (270
        // + 120) % 360 = 30.
        final float startAngle = angle;
        animator.addUpdateListener(a -> {
            angle = (startAngle + (float) a.getAnimatedValue()) % 360f;
            invalidate();
        });
        animator.start();
    }

    /** Stops the beam where it is. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is transparent for the first three quarters of the sweep and brightens to
        // the leading edge; only the canvas rotation turns it.
        beamPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{Color.TRANSPARENT, 0x002196F3, 0xAA2196F3}, new float[]{0f, 0.75f, 1f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the outer ring is not clipped. A view too small for that
        // draws nothing.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            // Radii of one, two and three thirds; for example, a radius of 90 gives 30, 60 and 90.
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // save and restore keep the rotation to the beam only.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, beamPaint);
        canvas.restore();
    }
}
