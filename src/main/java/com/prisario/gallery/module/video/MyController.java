package com.prisario.gallery.module.video;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows and hides the controls of the video screen: a tap on the video shows them, and they hide
 * again after a few seconds (or at the next tap).
 */
public class MyController {

    /**
     * The screen that owns the controls.
     */
    public interface Callback {
        void show();

        void hide();
    }

    private static final long HIDE_DELAY = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hide;
    private Callback callback;
    private boolean showing;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the controls and hides them after a few seconds. */
    public void show() {
        showing = true;
        if (callback != null) {
            callback.show();
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hideRunnable);
        if (callback != null) {
            callback.hide();
        }
    }

    public void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }
}
