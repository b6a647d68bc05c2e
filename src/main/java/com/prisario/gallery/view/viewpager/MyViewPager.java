package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's ViewPager: swiping between pages can be switched off (pages then change only
 * through tabs or code), and while a slideshow plays the screen is kept on.
 */
public class MyViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setScrollable(boolean scrollable) {
        setSwipeEnabled(scrollable);
    }

    /** A playing slideshow keeps the screen on. */
    public void setAutoPlaying(boolean playing) {
        setKeepScreenOn(playing);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
