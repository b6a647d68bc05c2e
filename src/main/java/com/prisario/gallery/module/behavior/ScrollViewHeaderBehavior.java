/*
 * Moves a header view (id header_view) and the content child together during nested vertical
 * scrolls, using translationY only. The content rests at header height plus collapsedPeek, and
 * scrolling pulls header and content up until the content reaches 0. onDependentViewChanged
 * records weak references to the header, a below_header view and the child, and keeps below_header
 * just beneath the header. When a scroll stops with the content at or below collapsedPeek, a snap
 * is posted 50 ms later. It animates the header fully in or out, with the content following, and
 * the next scroll cancels both the post and any running animation. Each content offset change is
 * passed to an optional OffsetListener.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.resources.DimenIds;
import app.resources.ResourceIds;

import java.lang.ref.WeakReference;

import callback.OffsetListener;

public class ScrollViewHeaderBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Header view; references are replaced only when the header height changes.
     */
    private WeakReference headerRef;
    /**
     * The below_header view found in the parent, positioned beneath the header on every header
     * change.
     */
    private WeakReference dependentRef;
    /**
     * The child this behavior is attached to; getDependentView returns it.
     */
    private WeakReference contentRef;
    private ValueAnimator animator;
    /**
     * Cached header height; a change triggers re-reading of all three references.
     */
    private int headerHeight;
    /**
     * Resource dimension truncated to whole pixels; the content's resting offset below the header.
     */
    private final int collapsedPeek;
    private OffsetListener offsetListener;
    /**
     * A single instance, so removeCallbacks can cancel a pending snap.
     */
    private final Runnable snapRunnable = this::animateToSnap;
    /**
     * Set by pinHeader and cleared when the next nested scroll starts.
     */
    private boolean pinned = false;

    public ScrollViewHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedPeek = (int) context.getResources().getDimension(DimenIds.collapsed_peek);
    }

    /**
     * Snaps a partly hidden header to the nearer end. Example with height 200: translation -80 is
     * above -100 and animates to 0, while -130 animates to -200. Headers already at 0 or at/above
     * their full height are left alone.
     */
    private void animateToSnap() {
        View view = getHeaderView();
        if (view == null) {
            return;
        }
        float transY = view.getTranslationY();
        int snapOffset = -view.getHeight();
        if (transY == 0 || transY <= snapOffset) {
            return;
        }
        if (transY > snapOffset / 2f) {
            snapOffset = 0;
        }
        // Created on first use with a 180 ms duration and reused afterwards.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(180);
            animator.addUpdateListener(this);
        }
        animator.setIntValues((int) transY, snapOffset);
        animator.start();
    }

    private View getHeaderView() {
        return headerRef != null ? (View) headerRef.get() : null;
    }

    /**
     * Pulls a header that has moved past its own height back to exactly -headerHeight, and makes
     * later upward scrolls stop there.
     */
    public void pinHeader() {
        View view = getHeaderView();
        if (view != null) {
            float translationY = view.getTranslationY();
            pinned = true;
            if (translationY < -headerHeight) {
                view.setTranslationY(-headerHeight);
            }
        }
    }

    public View getDependentView() {
        return contentRef != null ? (View) contentRef.get() : null;
    }

    /**
     * Scrolls the header by a third of dy. Example: dy 30 moves header and content up by 10. Only
     * positive dy moves anything. For other dy, the computed value only feeds the snap check.
     */
    public void scrollBy(float dy, boolean snap) {
        View view = getHeaderView();
        if (view == null) {
            return;
        }
        float translationY = view.getTranslationY() - dy / 3;
        View headerContent = null;
        if (dy > 0) {
            // Header is kept between fully hidden (-height) and 0.
            float hiddenY = -view.getHeight();
            if (translationY <= hiddenY) {
                translationY = hiddenY;
            }
            if (translationY > 0) {
                translationY = 0;
            }
            view.setTranslationY(translationY);
            headerContent = getDependentView();
            if (headerContent != null) {
                float contentY = headerContent.getTranslationY() - dy / 3;
                // Content never goes above collapsedPeek on this path.
                if (contentY <= collapsedPeek) {
                    contentY = collapsedPeek;
                }
                headerContent.setTranslationY(contentY);
                // the snap check below then looks at the content offset
                translationY = contentY;
                OffsetListener offsetListener = this.offsetListener;
                if (offsetListener != null) {
                    offsetListener.onOffsetChanged(contentY);
                }
            }
        }
        if (snap && translationY < 0) {
            animateToSnap();
        }
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Links this child to the header_view view, so header moves and resizes reach
        // onDependentViewChanged.
        return dependency.getId() == ResourceIds.header_view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View view = getHeaderView();
        if (view != null) {
            // The header takes the animated value and the content is kept at header translation
            // plus height plus collapsedPeek, so the two move together.
            int headerY = (int) animation.getAnimatedValue();
            view.setTranslationY(headerY);
            View dependentView = getDependentView();
            if (dependentView != null) {
                float dependentY = headerY + view.getHeight() + collapsedPeek;
                dependentView.setTranslationY(dependentY);
                OffsetListener offsetListener = this.offsetListener;
                if (offsetListener != null) {
                    offsetListener.onOffsetChanged(dependentY);
                }
            }
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only a height change re-reads the references and repositions the child; header moves
        // alone just reposition below_header.
        if (headerHeight != dependency.getHeight()) {
            headerHeight = dependency.getHeight();
            headerRef = new WeakReference(dependency);
            dependentRef = new WeakReference(parent.findViewById(ResourceIds.below_header));
            contentRef = new WeakReference(child);
            float translateY = dependency.getTranslationY() + headerHeight + collapsedPeek;
            child.setTranslationY(translateY);
            OffsetListener offsetListener = this.offsetListener;
            if (offsetListener != null) {
                offsetListener.onOffsetChanged(translateY);
            }
        }
        View view = (View) dependentRef.get();
        if (view != null) {
            // below_header always sits right under the header's current bottom edge.
            view.setTranslationY(headerHeight + dependency.getTranslationY());
        }
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
        // A new scroll stops any running snap animation and any snap still waiting to be posted.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        coordinatorLayout.removeCallbacks(snapRunnable);
        View view = getHeaderView();
        if (view == null) {
            return;
        }
        float headerY = view.getTranslationY();
        float contentY = child.getTranslationY();
        float offsetY = headerY - dy;
        if (dy > 0) {
            // Upward scrolls can push the header past its own height by up to collapsedPeek.
            float minY = -(view.getHeight() + collapsedPeek);
            if (offsetY < minY) {
                offsetY = minY;
            }
            // When pinned, the header only moves while still above -headerHeight and stops there.
            if (!pinned) {
                view.setTranslationY(offsetY);
            } else if (headerY > -headerHeight) {
                float headerLimit = -headerHeight;
                if (offsetY < headerLimit) {
                    offsetY = headerLimit;
                }
                view.setTranslationY(offsetY);
            }
            // Content moves up by dy but not past 0, and consumes only what it moved. Example:
            // content at 50, dy 80 consumes 50 and leaves 30 for the target to scroll.
            float contentOffsetY = contentY - dy;
            if (contentOffsetY < 0) {
                contentOffsetY = 0;
                dy = (int) contentY;
            }
            consumed[1] = dy;
            child.setTranslationY(contentOffsetY);
            OffsetListener offsetListener = this.offsetListener;
            if (offsetListener != null) {
                offsetListener.onOffsetChanged(contentOffsetY);
            }
        } else {
            // A header pushed beyond its height comes back down, but only as far as -height; the
            // rest is left to onNestedScroll.
            float hiddenY = -view.getHeight();
            if (headerY < hiddenY) {
                if (offsetY > hiddenY) {
                    offsetY = hiddenY;
                }
                view.setTranslationY(offsetY);
            }
            // Content below collapsedPeek moves down toward it. Example with peek 100: content 60,
            // dy -60 consumes only -40 and stops at 100.
            if (contentY < collapsedPeek) {
                float contentOffsetY = contentY - dy;
                if (contentOffsetY > collapsedPeek) {
                    dy = (int) (contentY - collapsedPeek);
                    contentOffsetY = collapsedPeek;
                }
                consumed[1] = dy;
                child.setTranslationY(contentOffsetY);
                OffsetListener offsetListener = this.offsetListener;
                if (offsetListener != null) {
                    offsetListener.onOffsetChanged(contentOffsetY);
                }
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Only downward scroll the target could not use is handled, revealing the header (capped
        // at 0) and moving the content down.
        if (dyUnconsumed < 0) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            View view = getHeaderView();
            if (view != null) {
                float oldTranslationY = view.getTranslationY();
                float translationY = oldTranslationY - dyUnconsumed;
                if (translationY > 0) {
                    translationY = 0;
                }
                view.setTranslationY(translationY);
                consumed[1] = dyUnconsumed;
                float dependentY = child.getTranslationY() - dyUnconsumed;
                // The content stops at header height plus collapsedPeek. Once capped, consumed is
                // reported as 0 even if it moved part of the way.
                float maxTranY = view.getHeight() + collapsedPeek;
                if (dependentY > maxTranY) {
                    dependentY = maxTranY;
                    consumed[1] = 0;
                }
                child.setTranslationY(dependentY);
                OffsetListener offsetListener = this.offsetListener;
                if (offsetListener != null) {
                    offsetListener.onOffsetChanged(dependentY);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        pinned = false;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        // A snap is scheduled only when the content has returned to collapsedPeek or lower.
        if (child.getTranslationY() >= collapsedPeek) {
            coordinatorLayout.postDelayed(snapRunnable, 50L);
        }
    }
}
