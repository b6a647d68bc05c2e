/*
 * Swallows every touch on the slideshow stage and reports a finished tap to a listener that closes
 * it.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The full-screen stage of the slideshow. A tap on it closes the slideshow.
 */
public class SlideTouchLayout extends FrameLayout {

    /**
     * Runs when the user closes the slideshow.
     */
    public interface OnSlideClosedListener {
        void onSlideClosed();
    }

    private OnSlideClosedListener closedListener;

    public SlideTouchLayout(Context context) {
        this(context, null);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSlideClosed(OnSlideClosedListener listener) {
        this.closedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every gesture to this view, so child views never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hidden stage, or one without a listener, ignores the tap.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getVisibility() == VISIBLE && closedListener != null) {
            closedListener.onSlideClosed();
        }
        // Consuming ACTION_DOWN as well keeps the rest of the gesture, including the closing
        // ACTION_UP, coming to this view.
        return true;
    }
}
