/*
 * Moves a header view (id header_view) during nested vertical scrolls and resizes a story_content
 * view inside the child by changing its layout height, instead of translating it. Upward scrolls
 * move the header up and shrink the content height, down to 0, consuming what they use. Downward
 * scrolls bring the header back and grow the content toward collapsedPeek, and scroll the target
 * leaves unused grows it up to header height plus collapsedPeek. When a scroll stops with the
 * content at least collapsedPeek tall, a snap is posted after 50 ms. It animates the header fully
 * in or out and sizes the content to match, and the next scroll cancels both the post and any
 * running animation.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.resources.DimenIds;
import app.resources.ResourceIds;

import java.lang.ref.WeakReference;

public class StoryHeaderBehavior extends CoordinatorLayout.Behavior<View> implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Header, below_header and story_content references are set together, so a non-null headerRef
     * means contentRef is set too.
     */
    private WeakReference headerRef;
    private WeakReference dependentRef;
    private WeakReference contentRef;
    private ValueAnimator animator;
    /**
     * Cached header height; a change triggers re-reading of the references.
     */
    private int headerHeight;
    private final int collapsedPeek;
    private final Runnable snapRunnable = this::snapHeader;

    public StoryHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedPeek = (int) context.getResources().getDimension(DimenIds.collapsed_peek);
    }

    /**
     * Assigns layout params only on an actual change, since setLayoutParams requests a new layout.
     */
    private void setContentHeight(int height) {
        View view = getContentView();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Snaps a partly hidden header to the nearer end. Example with height 200: translation -80
     * animates to 0 and -130 to -200. Headers at 0 or already fully hidden are left as they are.
     */
    private void snapHeader() {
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
     * Pulls a header pushed past its own height back to -headerHeight; unlike a persistent pin,
     * later scrolls are not limited by it.
     */
    public void pinHeader() {
        View view = getHeaderView();
        if (view != null) {
            float translationY = view.getTranslationY();
            if (translationY < -headerHeight) {
                view.setTranslationY(-headerHeight);
            }
        }
    }

    public View getContentView() {
        return contentRef != null ? (View) contentRef.get() : null;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == ResourceIds.header_view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View view = getHeaderView();
        if (view != null) {
            // Content height follows the header. Example: height 200, peek 50, animated value -100
            // gives a content height of 150.
            int diff = (int) animation.getAnimatedValue();
            view.setTranslationY(diff);
            setContentHeight(view.getHeight() + diff + collapsedPeek);
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // story_content is looked up inside the child only on the first call or when the header height changes.
        if (headerRef == null || headerHeight != dependency.getHeight()) {
            headerHeight = dependency.getHeight();
            headerRef = new WeakReference(dependency);
            dependentRef = new WeakReference(parent.findViewById(ResourceIds.below_header));
            contentRef = new WeakReference(child.findViewById(ResourceIds.story_content));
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
        // A new scroll stops any running snap animation and any snap still waiting.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        coordinatorLayout.removeCallbacks(snapRunnable);
        View header = getHeaderView();
        if (header == null) {
            return;
        }
        float headerY = header.getTranslationY();
        float offsetY = headerY - dy;
        if (dy > 0) {
            // Upward scrolls can push the header past its height by up to collapsedPeek.
            float f = -(header.getHeight() + collapsedPeek);
            if (offsetY < f) {
                offsetY = f;
            }
            header.setTranslationY(offsetY);
            View content = (View) contentRef.get();
            if (content != null) {
                float height = content.getHeight();
                // Content shrinks by dy but not below 0, consuming only what it lost. Example:
                // height 30, dy 50 consumes 30.
                float remainingHeight = height - dy;
                if (remainingHeight < 0) {
                    remainingHeight = 0;
                    dy = (int) height;
                }
                consumed[1] = dy;
                setContentHeight((int) remainingHeight);
            }
        } else {
            // A header pushed beyond its height returns, but only as far as -height on this path.
            float f = -header.getHeight();
            if (headerY < f) {
                if (offsetY > f) {
                    offsetY = f;
                }
                header.setTranslationY(offsetY);
            }
            View content = (View) contentRef.get();
            if (content == null) {
                return;
            }
            float contentHeight = content.getHeight();
            // Content shorter than collapsedPeek grows toward it. Example with peek 100: height
            // 70, dy -50 consumes only -30 and ends at 100.
            if (contentHeight < collapsedPeek) {
                float contentOffsetY = contentHeight - dy;
                if (contentOffsetY > collapsedPeek) {
                    contentOffsetY = contentHeight - collapsedPeek;
                    dy = (int) contentOffsetY;
                    contentOffsetY = collapsedPeek;
                }
                consumed[1] = dy;
                setContentHeight((int) contentOffsetY);
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (dyUnconsumed < 0) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            View view = getHeaderView();
            if (view == null) {
                return;
            }
            float translationY = view.getTranslationY() - dyUnconsumed;
            if (translationY > 0) {
                translationY = 0;
            }
            view.setTranslationY(translationY);
            View content = (View) contentRef.get();
            if (content == null) {
                return;
            }
            consumed[1] = dyUnconsumed;
            // Content grows by the unused scroll, capped at header height plus collapsedPeek. Once
            // capped, consumed is reported as 0.
            float height = content.getHeight() - dyUnconsumed;
            float maxTranY = view.getHeight() + collapsedPeek;
            if (height > maxTranY) {
                height = maxTranY;
                consumed[1] = 0;
            }
            setContentHeight((int) height);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
        View view = getContentView();
        // A snap is scheduled only when the content is at least collapsedPeek tall.
        if (view == null || view.getHeight() < collapsedPeek) {
            return;
        }
        coordinatorLayout.postDelayed(snapRunnable, 50);
    }
}
