/*
 * Adds its own spinner child and watches the touch stream to decide when to take over a downward
 * drag. onInterceptTouchEvent records the touch-down point and, once a downward move passes the
 * touch slop while the target is at its top, claims the gesture. onTouchEvent then moves the
 * spinner with half the finger travel and, on release, compares that distance with the trigger
 * distance. The pulling and refreshing flags are shared by both handlers and by setRefreshing,
 * which both the release and outside callers use to show or hide the spinner.
 */
package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull to refresh around a scrolling list: when the list is at its top, pulling down brings a
 * spinner in from the top edge; releasing it far enough starts a refresh (the listener runs and
 * the spinner keeps turning until {@link #setRefreshing(boolean)} false), else it slides back.
 * Pulling can be switched off, e.g. while items are being selected.
 */
public class AutoRefreshLayout extends FrameLayout {

    /**
     * Runs when a pull is released far enough.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int triggerDistance;
    private final int spinnerSize;
    private View target;
    private OnRefreshListener listener;
    private boolean enabled = true;
    /**
     * True from a successful release or setRefreshing(true) until setRefreshing(false); while true
     * no new pull can start.
     */
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private float pullDistance;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 72 dp and 40 dp in pixels; at density 2 these are 144 and 80.
        triggerDistance = (int) (72 * density);
        spinnerSize = (int) (40 * density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        // Added in the constructor, so it is a child before any other; getTarget skips it.
        spinner.setVisibility(GONE);
        LayoutParams params = new LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        addView(spinner, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The scrolling view whose top decides when a pull may start (by default the first child).
     */
    public void setTargetView(View target) {
        this.target = target;
    }

    public void setScrollTarget(View target) {
        setTargetView(target);
    }

    public void setScrollView(View target) {
        setTargetView(target);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
        // A pull in progress stops, but a running refresh keeps its spinner.
        if (!enabled) {
            cancelPull();
        }
    }

    public void setRefreshLocked(boolean locked) {
        setRefreshEnabled(!locked);
    }

    /** Selecting items locks pulling. */
    public void setSelectMode(boolean selectMode) {
        setRefreshLocked(selectMode);
    }

    public void setSelecting(boolean selecting) {
        setRefreshLocked(selecting);
    }

    /**
     * Shows (true) or hides (false) the turning spinner; true does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Children added later would draw over the spinner; moving it to the end of the child
        // order draws it on top.
        spinner.bringToFront();
        if (refreshing) {
            spinner.animate().cancel();
            spinner.setVisibility(VISIBLE);
            // Rest position while refreshing: bottom edge at triggerDistance, e.g. 144 - 80 = 64.
            spinner.setTranslationY(triggerDistance - spinnerSize);
        } else {
            // Slides up until wholly above the top edge, then hides.
            spinner.animate().translationY(-spinnerSize).setDuration(200)
                    .withEndAction(() -> {
                        // A refresh started again before the slide ends must not have its spinner
                        // hidden.
                        if (!this.refreshing) {
                            spinner.setVisibility(GONE);
                        }
                    }).start();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View getTarget() {
        // Found once and cached; with no child besides the spinner it stays null and no pull can
        // start.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != spinner) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    private boolean canPull() {
        View view = getTarget();
        // canScrollVertically(-1) false means the target cannot scroll up, i.e. it is at its top.
        return enabled && !refreshing && view != null && !view.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop starts a pull; downY is reset so the distance
                // counts from here and the spinner does not jump by the slop.
                if (!pulling && canPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture is taken from the child and goes to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, never below zero; a 300 px drag gives 150.
                pullDistance = Math.max(0, (event.getY() - downY) / 2);
                spinner.bringToFront();
                spinner.setVisibility(VISIBLE);
                // Capped at 1.5 times the trigger; with 144 and 80 the translation runs from -80
                // up to 136.
                spinner.setTranslationY(Math.min(pullDistance, triggerDistance * 1.5f) - spinnerSize);
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                // Uses the last MOVE's distance: 150 ≥ 144 starts a refresh, 100 slides back.
                if (pullDistance >= triggerDistance) {
                    // Set before the listener runs, so a listener that calls setRefreshing(false)
                    // right away has the last word.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                // Cleared so the next pull starts from zero.
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelPull();
                break;
            default:
                break;
        }
        return true;
    }

    private void cancelPull() {
        // Acts only during a pull, and leaves the spinner of a running refresh shown.
        if (pulling) {
            pulling = false;
            pullDistance = 0;
            if (!refreshing) {
                setRefreshing(false);
            }
        }
    }
}
