package com.prisario.gallery.base;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.album.AdHelper;

/**
 * Gallery tier between BaseActivity and the screens: status and navigation bar switches used by
 * the full-screen preview, and the ad flag.
 */
public abstract class BaseGalleryActivity extends BaseActivity {
    /**
     * Set while a touch that started at the left edge may still become a swipe back.
     */
    private boolean swipeTracking;
    private float swipeStartX;
    private float swipeStartY;

    /**
     * Screens that must not show ads (the splash, an album opened from outside) return false.
     */
    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    protected void initStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void hideStatusBar() {
        enableFullscreen();
        rememberFullScreen(true);
    }

    public void showStatusBar() {
        exitFullscreen();
        rememberFullScreen(false);
    }

    public void hideNavigationBar() {
        hideSystemBars();
    }

    public void showNavigationBar() {
        showSystemBars();
    }

    /**
     * Whether a finger dragged across the screen's grid may select a range of items.
     */
    protected boolean allowsTouchSelection() {
        return true;
    }

    /**
     * Screens that close with a swipe from the left edge return true.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null && isSwipeBackEnabled()) {
            float density = getResources().getDisplayMetrics().density;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swipeStartX = event.getX();
                    swipeStartY = event.getY();
                    swipeTracking = swipeStartX < 24 * density;
                    break;
                case MotionEvent.ACTION_UP:
                    // A mostly horizontal move over a third of the width closes the screen.
                    float dx = event.getX() - swipeStartX;
                    float dy = Math.abs(event.getY() - swipeStartY);
                    if (swipeTracking && dx > getWindow().getDecorView().getWidth() / 3f && dy < dx / 2) {
                        swipeTracking = false;
                        onBackPressed();
                        return true;
                    }
                    swipeTracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swipeTracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAdEnabled()) {
            AdHelper.onResume(this);
        }
    }
}
