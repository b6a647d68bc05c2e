/*
 * Keeps its own copy of the items, arranged once by setData, and an index into it. start shows the
 * item at that index and posts the next runnable, which on each tick moves the index on and shows
 * that item, until stop or the end of the list. Two image views take turns: showCurrent loads the
 * item into the back view, brings it forward and animates the swap. setData must come before
 * start, and stop acts only while playing.
 */
package slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.gallery.AppSettings;
import app.imageload.ImageLoader;

/**
 * Plays a slideshow on a {@link SlideTouchLayout}: the items are shown one after another for the
 * set time (AppSettings slide time, in seconds), in the set order (slide mode), changing with the
 * set transition (slide anim type). Stopping hides the stage and tells the listener which item
 * was showing.
 */
public class SlideshowController {

    /**
     * Told which item was showing when the slideshow stopped.
     */
    public interface OnSlideStoppedListener {
        void onSlideStopped(ImageEntity entity);
    }

    private final Activity activity;
    private final SlideTouchLayout stage;
    private final OnSlideStoppedListener listener;
    /**
     * Main-thread handler, so the ticks touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<ImageEntity> items = new ArrayList<>();
    /**
     * Two views are swapped for each item; front is the index of the one showing, 0 or 1.
     */
    private final ImageView[] views = new ImageView[2];
    private int index;
    private int front;
    /**
     * Cleared by stop, so a tick that was already posted does nothing.
     */
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            // The mode is read again on every tick. At the end, loop and shuffle start over at 0
            // and the other modes stop. For example, with 3 items at index 2, nextIndex 3 wraps
            // under loop but stops under once.
            int mode = AppSettings.getInstance().getSlideMode();
            int nextIndex = index + 1;
            if (nextIndex >= items.size()) {
                if (mode == SlideOptions.MODE_LOOP || mode == SlideOptions.MODE_SHUFFLE) {
                    nextIndex = 0;
                } else {
                    stop();
                    return;
                }
            }
            index = nextIndex;
            showCurrent(true);
            schedule();
        }
    };

    public SlideshowController(Activity activity, SlideTouchLayout stage, OnSlideStoppedListener listener) {
        this.activity = activity;
        this.stage = stage;
        this.listener = listener;
        for (int i = 0; i < views.length; i++) {
            views[i] = new ImageView(activity);
            views[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            views[i].setVisibility(View.GONE);
            // Both views fill the stage and stay hidden until showCurrent uses them.
            stage.addView(views[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The items to show, arranged by the slide mode, starting at start.
     */
    public void setData(List<ImageEntity> entities, ImageEntity start) {
        items.clear();
        items.addAll(entities);
        int mode = AppSettings.getInstance().getSlideMode();
        if (mode == SlideOptions.MODE_SHUFFLE) {
            Collections.shuffle(items, random);
            // The start item is moved to the front of the shuffled list so the show begins there;
            // with no match the shuffle stands.
            if (start != null && items.remove(start)) {
                items.add(0, start);
            }
        } else if (mode == SlideOptions.MODE_REVERSE) {
            Collections.reverse(items);
        }
        // indexOf gives -1 when start is missing, which clamps to 0. Reversed [A,B,C,D] is
        // [D,C,B,A], so start B gives index 2 and the show runs B, then A, then stops.
        index = Math.max(0, start == null ? 0 : items.indexOf(start));
    }

    public void start() {
        if (items.isEmpty()) {
            return;
        }
        playing = true;
        stage.setVisibility(View.VISIBLE);
        stage.bringToFront();
        showCurrent(false);
        schedule();
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(next);
        stage.setVisibility(View.GONE);
        for (ImageView view : views) {
            view.animate().cancel();
            view.setVisibility(View.GONE);
        }
        // Reports the item at index, which is the last one shown.
        if (listener != null && index < items.size()) {
            listener.onSlideStopped(items.get(index));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Lays the shown picture out again, e.g. after the screen turned. */
    public void refreshLayout() {
        for (ImageView view : views) {
            view.requestLayout();
        }
    }

    private void schedule() {
        // Removing first leaves at most one tick pending.
        handler.removeCallbacks(next);
        // Slide time is in seconds, at least 1: a setting of 5 gives 5000 ms, and 0 gives 1000 ms.
        handler.postDelayed(next, Math.max(1, AppSettings.getInstance().getSlideTime()) * 1000L);
    }

    private void showCurrent(boolean animate) {
        // On a finishing activity nothing is loaded and front is not swapped.
        if (activity.isFinishing()) {
            return;
        }
        ImageView leaving = views[front];
        front = 1 - front;
        ImageView coming = views[front];
        ImageLoader.loadImageFull(activity, items.get(index), coming);
        coming.bringToFront();
        coming.setVisibility(View.VISIBLE);
        // Clears transforms left by an earlier transition before this one sets its start values.
        resetView(coming);
        if (!animate) {
            leaving.setVisibility(View.GONE);
            return;
        }
        int type = AppSettings.getInstance().getSlideAnimType();
        if (type == SlideOptions.ANIMATION_RANDOM) {
            // nextInt(5) gives 0 to 4, so type is 1 to 5 and never RANDOM again.
            type = 1 + random.nextInt(SlideOptions.ANIMATION_NAMES.length - 1);
        }
        int width = stage.getWidth();
        switch (type) {
            case SlideOptions.ANIMATION_SLIDE:
                // The new picture starts one stage width to the right while the old one moves one
                // width to the left.
                coming.setTranslationX(width);
                coming.animate().translationX(0);
                leaving.animate().translationX(-width);
                break;
            case SlideOptions.ANIMATION_ZOOM:
                coming.setScaleX(0.5f);
                coming.setScaleY(0.5f);
                coming.setAlpha(0f);
                coming.animate().scaleX(1f).scaleY(1f).alpha(1f);
                break;
            case SlideOptions.ANIMATION_FLIP:
                coming.setRotationY(-90f);
                coming.animate().rotationY(0f);
                leaving.animate().rotationY(90f);
                break;
            case SlideOptions.ANIMATION_CUBE:
                // Pivots at the shared edge: the new view turns about its left side, the old one
                // about its right.
                coming.setPivotX(0);
                coming.setRotationY(90f);
                coming.animate().rotationY(0f);
                leaving.setPivotX(width);
                leaving.animate().rotationY(-90f);
                break;
            case SlideOptions.ANIMATION_FADE:
            default:
                coming.setAlpha(0f);
                coming.animate().alpha(1f);
                break;
        }
        // The null listener drops the end handler set while this view was the leaving one.
        coming.animate().setDuration(600).setListener(null).start();
        leaving.animate().setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once out, the old view is hidden and reset so it can come in next time.
                leaving.setVisibility(View.GONE);
                resetView(leaving);
            }
        }).start();
    }

    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotationY(0f);
        // Sets the pivot back to the centre after the cube's edge pivots; before layout the width
        // is 0.
        view.setPivotX(view.getWidth() / 2f);
    }
}
