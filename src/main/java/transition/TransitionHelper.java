/*
 * startEnter remembers the background view and runs two 250 ms animations together: an alpha fade
 * of the background drawable, and a fade-and-grow of the content from 85%. startExit runs both the
 * other way on the same background. Each content animation clears its own listener when it ends.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The opening and closing animations of the full-screen preview: the background fades in while
 * the picture grows into place, and the reverse on closing. The callback hears when each ends.
 */
public class TransitionHelper {

    /**
     * Told when an animation has ended.
     */
    public interface Callback {

        /** The preview is fully open. */
        void onShow();

        /** The preview is closed and can be hidden. */
        void onDismiss();
    }

    private static final long DURATION = 250;
    private static final float SMALL_SCALE = 0.85f;

    private final Activity activity;
    private final Callback callback;
    /**
     * Set by startEnter and used by startExit, so the exit fades the background only after an
     * earlier enter.
     */
    private View background;

    public TransitionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startEnter(View background, View content) {
        this.background = background;
        if (background != null && background.getBackground() != null) {
            fade(background.getBackground(), 0, 255);
        }
        // The listener is cleared before cancel so that the end handler of a cancelled earlier
        // animation does not run.
        content.animate().setListener(null);
        content.animate().cancel();
        content.setAlpha(0f);
        content.setScaleX(SMALL_SCALE);
        content.setScaleY(SMALL_SCALE);
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener, so clearing it stops later
                        // animations on the view from calling onShow again.
                        content.animate().setListener(null);
                        callback.onShow();
                    }
                }).start();
    }

    public void startExit(View content) {
        if (background != null && background.getBackground() != null) {
            fade(background.getBackground(), 255, 0);
        }
        content.animate().cancel();
        content.animate().alpha(0f).scaleX(SMALL_SCALE).scaleY(SMALL_SCALE).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.animate().setListener(null);
                        // Content and background go back to full size and full alpha, leaving the
                        // views as they were before the exit.
                        content.setAlpha(1f);
                        content.setScaleX(1f);
                        content.setScaleY(1f);
                        if (background != null && background.getBackground() != null) {
                            background.getBackground().setAlpha(255);
                        }
                        // A finishing activity is not told to dismiss.
                        if (!activity.isFinishing()) {
                            callback.onDismiss();
                        }
                    }
                }).start();
    }

    private static void fade(Drawable drawable, int from, int to) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        // Runs for the same DURATION as the content animation, so both end together.
        animator.addUpdateListener(a -> drawable.setAlpha((int) a.getAnimatedValue()));
        animator.start();
    }
}
