/*
 * Slides a shared bottom container in and out by animating its bottom margin. A margin of 0 shows
 * it fully, minus the content height plus the peek height leaves only a clipped strip, and minus
 * the content height hides it. setPanelShown and dismiss cache the container's layout params, pick
 * start and end margins and start one of two 200 ms int animators. Both animators feed
 * onAnimationUpdate, which writes each value back into those params. The pendingHide flag ties a
 * cancelled hide to its end callback so that the container is not set to GONE.
 */
package editor.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.DimenIds;
import app.resources.ResourceIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

/**
 * Panels slide up from the bottom.
 */
public abstract class SlidingPanel extends zb.ActivityLoader implements ValueAnimator.AnimatorUpdateListener {
    protected ViewGroup container;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    /**
     * Cached by setPanelShown and null until its first call. While null, isHidden reports true and
     * the other state checks report false.
     */
    protected ViewGroup.LayoutParams layoutParams;
    // Set when the hide animation is cancelled, so its end callback leaves the container visible.
    private boolean pendingHide;

    public SlidingPanel(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        container = activity.findViewById(ResourceIds.panelContainer);
        // Created without values; setPanelShown sets the start and end margins before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the container visible at the start of each show, undoing a GONE left by an
                // earlier finished hide.
                container.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                pendingHide = true;
            }

            // A cancel is always followed by an end, so the flag set on cancel is consumed here:
            // the container stays visible and the flag resets. Only a hide that runs to completion
            // sets GONE.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pendingHide) {
                    pendingHide = false;
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Flags a running hide before cancelling it, so its end callback skips GONE while a show takes
     * over.
     */
    private void cancelIfStarted(ValueAnimator animator) {
        if (!animator.isStarted()) {
            return;
        }
        if (animator == hideAnimator) {
            pendingHide = true;
        }
        animator.cancel();
    }

    /**
     * Clips drawing to the top peek-height rows; for example, with a 120 px peek only rows 0 to
     * 119 are drawn.
     */
    private void applyClip(boolean clip) {
        if (clip)
            container.setClipBounds(new Rect(0, 0, Integer.MAX_VALUE, getPeekHeight()));
        else {
            container.setClipBounds(null);
        }
    }

    /**
     * Only the three listed param types are read; any other type yields 0, which the state checks
     * treat as fully shown.
     */
    private int getBottomMargin() {
        int bottomMargin = 0;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            bottomMargin = ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            bottomMargin = ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            bottomMargin = ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }

    private void setBottomMargin(int bottomMargin) {
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
        }
    }

    /**
     * Uses the measured height, falling back to the panel height dimension before the first
     * layout, when getHeight is still 0.
     */
    private int getContentHeight() {
        final int height = container.getHeight();
        if (height > 0) {
            return height;
        }
        return activity.getResources().getDimensionPixelSize(DimenIds.panelHeight);
    }

    private int getPeekHeight() {
        return activity.getResources().getDimensionPixelSize(DimenIds.panelPeekHeight);
    }

    private void onPanelShown() {
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).onBottomPanelShown();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).onBottomPanelShown();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).onBottomPanelShown();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).onBottomPanelShown();
        }
    }

    private void onPanelHidden() {
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).onBottomPanelHidden();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).onBottomPanelHidden();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).onBottomPanelHidden();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).onBottomPanelHidden();
        }
    }

    /**
     * A running hide is cancelled first. With the flag true, a panel already on screen keeps its
     * margin, is clipped unless fully shown, and the host is notified; otherwise it is clipped and
     * animated to the peek margin, so a height of 600 and a peek of 120 give -480. With the flag
     * false, the clip is removed and the panel animates to 0 unless it is already there.
     */
    public void setPanelShown(boolean dismiss) {
        layoutParams = container.getLayoutParams();
        cancelIfStarted(hideAnimator);
        if (dismiss) {
            if (isPartiallyShown()) {
                if (!isFullyShown()) {
                    applyClip(true);
                }
                onPanelShown();
                return;
            }
            applyClip(true);
            showAnimator.setIntValues(getBottomMargin(), -getContentHeight() + getPeekHeight());
        } else {
            applyClip(false);
            if (isFullyShown()) {
                return;
            }
            showAnimator.setIntValues(getBottomMargin(), 0);
        }
        showAnimator.start();
        onPanelShown();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Reapplying the params requests a new layout; editing the cached object alone would not
        // move the view.
        setBottomMargin((int) animation.getAnimatedValue());
        container.setLayoutParams(layoutParams);
    }

    /**
     * If the panel is already at the hidden margin, it is only set to GONE, with the host
     * notified, while it is still visible. Otherwise the margin moves to minus the content height,
     * animated or at once. The immediate path leaves visibility unchanged.
     */
    public void dismiss(boolean animated) {
        cancelIfStarted(showAnimator);
        if (isHidden()) {
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.GONE);
                onPanelHidden();
            }
            return;
        }
        int bottomMargin = -getContentHeight();
        if (animated) {
            // Clears a flag left by an earlier cancel so that this run ends with GONE.
            pendingHide = false;
            hideAnimator.setIntValues(getBottomMargin(), bottomMargin);
            hideAnimator.start();
        } else {
            setBottomMargin(bottomMargin);
            container.setLayoutParams(layoutParams);
        }
        onPanelHidden();
    }

    public boolean isPartiallyShown() {
        // Also true when fully shown, since 0 differs from minus the height. It is false before
        // layout, while the height is 0.
        return layoutParams != null && container.getHeight() > 0 && getBottomMargin() != -getContentHeight();
    }

    public boolean isHidden() {
        return layoutParams == null || getBottomMargin() == -getContentHeight();
    }

    public boolean isFullyShown() {
        return layoutParams != null && getBottomMargin() == 0;
    }

    /**
     * Returns true whenever the panel is on screen, but starts a hide only if none has started
     * yet.
     */
    public boolean dismissIfPartiallyShown() {
        if (isPartiallyShown()) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                dismiss(true);
            }
            return true;
        }
        return false;
    }

}
