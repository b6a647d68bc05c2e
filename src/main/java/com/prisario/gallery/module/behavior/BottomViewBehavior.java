/*
 * Slides a bottom view vertically through translationY, between 0 (fully shown, reported as
 * EXPANDED) and its own height (pushed off, reported as HIDDEN), in response to nested vertical
 * scrolls and to an 80 ms linear animator. Touch scrolls move the view directly and mark it
 * DRAGGING. When a touch scroll stops, or its fling phase arrives, settleToNearest animates to one
 * end. The choice depends on fling velocity or on how far the view sits from the last end it
 * rested at. Animator updates write currentOffset and call notifyStateChange, which reports each
 * distinct state to the listener, and onLayoutChild must run first to record the view and
 * maxOffset.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomViewBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {

    /**
     * State codes handed to OnStateChangedListener; DRAGGING is set by touch scrolls and SETTLING
     * whenever an offset strictly between the two ends is reported.
     */
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    private static final int STATE_EXPANDED = 3;
    private static final int STATE_HIDDEN = 4;

    /**
     * Offset of the fully hidden position, equal to the child's height at the last layout; offsets
     * are kept within 0..maxOffset.
     */
    private int maxOffset;
    private View contentView;

    private final ValueAnimator animator;
    /**
     * Mirrors the child's translationY; 0 means fully shown.
     */
    private int currentOffset;
    /**
     * Vertical fling velocity recorded by onNestedPreFling and cleared once a settle or an
     * explicit expand/collapse starts.
     */
    private float pendingVelocity;

    private int state = STATE_HIDDEN;
    /**
     * The last end the view came to rest at; settleToNearest uses it to pick which threshold
     * applies.
     */
    private int lastStableState = STATE_HIDDEN;
    private boolean draggable = true;
    private OnStateChangedListener stateListener;

    public BottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = new ValueAnimator();
        animator.setDuration(80);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    /**
     * With no strong fling, the view returns to its last end unless dragged a quarter of the way.
     * Example with maxOffset 400 and last end HIDDEN: offset 320 is above 300 and animates back to
     * 400, while offset 280 animates to 0.
     */
    private void settleToNearest() {
        // Already at an end, so there is nothing to animate; only the state is reported.
        if (currentOffset == 0 || currentOffset == maxOffset) {
            notifyStateChange();
            return;
        }
        // A negative velocity past -1000 hides the view, a positive one past 1000 shows it,
        // whatever the distance.
        if (pendingVelocity < -1000) {
            animator.setIntValues(currentOffset, maxOffset);
        } else if (pendingVelocity > 1000) {
            animator.setIntValues(currentOffset, 0);
        } else if (lastStableState == STATE_EXPANDED && currentOffset >= maxOffset * 0.25) {
            animator.setIntValues(currentOffset, maxOffset);
        } else if (lastStableState == STATE_EXPANDED && currentOffset < maxOffset * 0.25) {
            animator.setIntValues(currentOffset, 0);
        } else if (lastStableState == STATE_HIDDEN && currentOffset <= maxOffset * 0.75) {
            animator.setIntValues(currentOffset, 0);
        } else {
            animator.setIntValues(currentOffset, maxOffset);
        }
        // Cleared so a stale fling cannot decide the next settle.
        pendingVelocity = 0;
        animator.start();
    }

    /**
     * State only changes while a listener is set; without one it keeps its previous value, which
     * the scroll callbacks read to decide whether the view may move. lastStableState is updated
     * either way.
     */
    private void notifyStateChange() {
        if (currentOffset == 0) {
            if (stateListener != null && state != STATE_EXPANDED) {
                state = STATE_EXPANDED;
                stateListener.onStateChanged(STATE_EXPANDED);
            }
            lastStableState = STATE_EXPANDED;
        } else if (currentOffset == maxOffset) {
            if (stateListener != null && state != STATE_HIDDEN) {
                state = STATE_HIDDEN;
                stateListener.onStateChanged(STATE_HIDDEN);
            }
            lastStableState = STATE_HIDDEN;
        } else {
            if (stateListener != null && state != STATE_SETTLING) {
                state = STATE_SETTLING;
                stateListener.onStateChanged(STATE_SETTLING);
            }
        }
    }

    /**
     * Animates from wherever the view is to 0; the update callbacks report SETTLING and then
     * EXPANDED.
     */
    public void expand() {
        if (animator != null) {
            animator.setIntValues(currentOffset, 0);
            pendingVelocity = 0;
            animator.start();
        }
    }

    public void collapse() {
        if (animator != null) {
            animator.setIntValues(currentOffset, maxOffset);
            pendingVelocity = 0;
            animator.start();
        }
    }

    /**
     * Reads the offset rather than the state, so it is correct even with no listener set.
     */
    public boolean isExpanded() {
        return currentOffset == 0;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setStateListener(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Updates are ignored until onLayoutChild has recorded the view.
        if (contentView != null) {
            currentOffset = (int) animation.getAnimatedValue();
            contentView.setTranslationY(currentOffset);
            notifyStateChange();
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The parent lays the child out first so getHeight below reflects the new size.
        parent.onLayoutChild(child, layoutDirection);
        contentView = child;
        maxOffset = contentView.getHeight();
        // Re-applies the end offsets for stable states, so a height change keeps a hidden view
        // fully hidden; mid-drag or mid-settle offsets are left alone.
        if (state == STATE_EXPANDED) {
            currentOffset = 0;
            contentView.setTranslationY(0);
        } else if (state == STATE_HIDDEN) {
            currentOffset = maxOffset;
            contentView.setTranslationY(maxOffset);
        }
        return true;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        pendingVelocity = velocityY;
        // Returning false lets the scrolling target still perform the fling.
        return false;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!draggable) {
            return;
        }
        if (dy > 0) {
            // In the fling phase the view is not moved; it settles instead, unless an animation is
            // already running.
            if (type == ViewCompat.TYPE_NON_TOUCH) {
                if (state != STATE_SETTLING) {
                    settleToNearest();
                }
                return;
            }
            // While SETTLING the view is not moved by touch scrolls.
            if (state == STATE_EXPANDED || state == STATE_HIDDEN || state == STATE_DRAGGING) {
                if (stateListener != null && state != STATE_DRAGGING) {
                    state = STATE_DRAGGING;
                    stateListener.onStateChanged(STATE_DRAGGING);
                }
                currentOffset -= dy;
                if (currentOffset > maxOffset) {
                    currentOffset = maxOffset;
                } else if (currentOffset < 0) {
                    currentOffset = 0;
                } else {
                    consumed[1] = dy;
                }
                child.setTranslationY(currentOffset);
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (!draggable) {
            return;
        }
        if (dyUnconsumed < 0) {
            if (type == ViewCompat.TYPE_NON_TOUCH) {
                if (state != STATE_SETTLING) {
                    settleToNearest();
                }
                return;
            }
            if (state == STATE_EXPANDED || state == STATE_HIDDEN || state == STATE_DRAGGING) {
                if (stateListener != null && state != STATE_DRAGGING) {
                    state = STATE_DRAGGING;
                    stateListener.onStateChanged(STATE_DRAGGING);
                }
                currentOffset -= dyUnconsumed;
                if (currentOffset > maxOffset) {
                    currentOffset = maxOffset;
                }
                if (currentOffset < 0) {
                    currentOffset = 0;
                }
                child.setTranslationY(currentOffset);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning false for horizontal or non-draggable scrolls means no further nested
        // callbacks for that scroll.
        return draggable && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        if (!draggable) {
            return;
        }
        // Only the end of the touch phase settles here; the fling phase settles from the scroll
        // callbacks.
        if (type != ViewCompat.TYPE_TOUCH) {
            return;
        }
        if (state != STATE_SETTLING) {
            settleToNearest();
        }
    }

    /**
     * Receives one of the state codes above.
     */
    public interface OnStateChangedListener {
        void onStateChanged(int state);
    }
}
