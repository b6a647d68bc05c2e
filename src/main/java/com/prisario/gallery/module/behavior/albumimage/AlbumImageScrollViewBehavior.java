/*
 * Drives a scrolling child that sits below a header and slides up over it, between translation 0
 * (header fully shown) and minus the collapse range (header height minus toolbar height).
 * onLayoutChild records the child and the range. Nested pre-scroll moves the child up before the
 * inner content scrolls, nested scroll moves it back down with what the content left unconsumed,
 * and a 180 ms animator snaps a part-way position open. Changes made through these paths report
 * the range plus the translation to the listener, so it sees the range when expanded and 0 when
 * collapsed.
 */
package com.prisario.gallery.module.behavior.albumimage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.resources.ResourceIds;

import callback.OffsetListener;

public class AlbumImageScrollViewBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {
    private View scrollView;
    /**
     * Collapse range in px; the child's translation is kept between -maxOffset and 0. It is zero
     * until the first layout.
     */
    private int maxOffset;
    private OffsetListener listener;
    /**
     * Posted with a 10 ms delay and removed before each post, so at most one snap is pending at a
     * time.
     */
    private final Runnable snapRunnable = this::animateOpen;
    private final ValueAnimator animator;

    public AlbumImageScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animator = new ValueAnimator();
        this.animator.setDuration(180L);
        this.animator.setInterpolator(new LinearInterpolator());
        // The behavior is its own update listener, so every animated frame goes through
        // onAnimationUpdate.
        this.animator.addUpdateListener(this);
    }

    private void onScrollSettled() {
    }

    /**
     * Always animates toward 0, the open position, and leaves the two rest positions alone. It
     * reads scrollView, so it relies on a layout having run. The values are ints, so a translation
     * of -37.6 starts the animation from -37.
     */
    private void animateOpen() {
        float pos = this.scrollView.getTranslationY();
        int maxOffset = -this.maxOffset;
        if (pos != 0.0F && pos != (float) maxOffset) {
            this.animator.setIntValues((int) pos, 0);
            this.animator.start();
        }

    }

    public void scrollBy(float dy, boolean force) {
        if (this.scrollView != null) {
            // Moves by a third of dy, clamped to the range: dy 90 shifts the child up 30 px.
            float distance = this.scrollView.getTranslationY() - dy / 3.0F;
            float maxOffset = (float) (-this.maxOffset);
            if (distance < maxOffset) {
                distance = maxOffset;
            }

            if (distance > 0.0F) {
                distance = 0.0F;
            }

            // Only positive dy, which moves the child up, is applied; for dy <= 0 the translation
            // stays put, but force can still start the snap below.
            if (dy > 0.0F) {
                this.scrollView.setTranslationY(distance);
                if (this.listener != null) {
                    this.listener.onOffsetChanged((float) this.maxOffset + distance);
                }
            }

            if (force && distance < 0.0F) {
                this.animateOpen();
            }

        }
    }

    public void setListener(OffsetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (this.scrollView != null) {
            // The cast to Integer matches the int values set in animateOpen.
            int value = (Integer) animation.getAnimatedValue();
            this.scrollView.setTranslationY((float) value);
            if (this.listener != null) {
                this.listener.onOffsetChanged((float) (this.maxOffset + value));
            }

        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Lays the child out normally first, then shifts it down by the header height so it starts
        // right under the header.
        parent.onLayoutChild(child, layoutDirection);
        View bottomLayout = parent.findViewById(ResourceIds.toolbar);
        View topLayout = parent.findViewById(ResourceIds.headerLayout);
        this.scrollView = child;
        ViewCompat.offsetTopAndBottom(child, topLayout.getHeight());
        ViewGroup.LayoutParams scrollViewParams = child.getLayoutParams();
        // Height is parent minus toolbar, so at full collapse the top sits at the toolbar's
        // bottom: parent 2000, header 600 and toolbar 150 give height 1850, range 450 and a
        // collapsed top of 150. setLayoutParams requests another layout, so it is called only when
        // the height differs.
        if (scrollViewParams.height != parent.getHeight() - bottomLayout.getHeight()) {
            scrollViewParams.height = parent.getHeight() - bottomLayout.getHeight();
            child.setLayoutParams(scrollViewParams);
        }

        // The listener is told the new range only when it changes, as the value for a fully open
        // child.
        if (this.maxOffset != topLayout.getHeight() - bottomLayout.getHeight()) {
            this.maxOffset = topLayout.getHeight() - bottomLayout.getHeight();
            if (this.listener != null) {
                this.listener.onOffsetChanged((float) this.maxOffset);
            }
        }

        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        // Positive dy is an upward scroll; the child takes it first so the header collapses before
        // the inner content scrolls.
        if (dy > 0) {
            float newTranslate = child.getTranslationY() - (float) dy;
            float maxOffset = (float) (-this.maxOffset);
            if (newTranslate < maxOffset) {
                // Only the part that fits is consumed and the rest goes on to the content: range
                // 450, translation -400 and dy 100 give -500, which is 50 past the limit, so 50 is
                // consumed and the child stops at -450.
                consumed[1] = (int) ((float) dy - (maxOffset - newTranslate));
                newTranslate = maxOffset;
            } else {
                consumed[1] = dy;
            }

            child.setTranslationY(newTranslate);
            if (this.listener != null) {
                this.listener.onOffsetChanged(newTranslate + (float) this.maxOffset);
            }

            this.onScrollSettled();
        }

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Negative unconsumed dy means the content is already at its top while the user pulls
        // down, so the leftover moves the child down, capped at 0.
        if (dyUnconsumed < 0) {
            float newTranslate = child.getTranslationY() - (float) dyUnconsumed;
            float maxOffset = (float) this.maxOffset;
            if (newTranslate > 0.0F) {
                newTranslate = 0.0F;
            }

            if (newTranslate > maxOffset) {
                return;
            }

            // A single pull from fully collapsed that would land exactly open is cut to a short
            // step and finished by the snap animation: range 400 and dyUnconsumed -500 give 0,
            // which is replaced by -20 and then animated to 0.
            if (child.getTranslationY() == (float) (-this.maxOffset) && newTranslate == 0.0F) {
                newTranslate = -maxOffset / 20.0F;
                child.setTranslationY(newTranslate);
                if (this.listener != null) {
                    this.listener.onOffsetChanged(newTranslate + (float) this.maxOffset);
                }

                coordinatorLayout.removeCallbacks(this.snapRunnable);
                coordinatorLayout.postDelayed(this.snapRunnable, 10L);
            } else {
                child.setTranslationY(newTranslate);
                if (this.listener != null) {
                    this.listener.onOffsetChanged(newTranslate + (float) this.maxOffset);
                }

                this.onScrollSettled();
            }
        }

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // A new scroll stops any running snap so the drag owns the translation.
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }

        // 2 is ViewCompat.SCROLL_AXIS_VERTICAL, so only vertical nested scrolls are accepted.
        return (nestedScrollAxes & 2) != 0;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        // Type 1 is ViewCompat.TYPE_NON_TOUCH: when a fling ends with the child between its two
        // rest positions, the child is snapped open.
        if (type == 1 && child.getTranslationY() != 0.0F && child.getTranslationY() != (float) (-this.maxOffset)) {
            coordinatorLayout.removeCallbacks(this.snapRunnable);
            coordinatorLayout.postDelayed(this.snapRunnable, 10L);
        }

        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
