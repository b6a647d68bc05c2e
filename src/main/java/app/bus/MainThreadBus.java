/*
 * Keeps one process-wide event bus whose dispatch always ends up on the main thread. A call made
 * from a background thread is posted to a main-looper Handler and re-enters dispatch there, while
 * a call already on the main thread goes straight to the base bus.
 */
package app.bus;

import android.os.Handler;
import android.os.Looper;

import app.bus.BaseBus;

public class MainThreadBus extends BaseBus {
    private static MainThreadBus instance;

    private Handler handler;

    private MainThreadBus() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadBus getInstance() {
        if (instance == null) {
            synchronized (MainThreadBus.class) {
                if (instance == null) {
                    instance = new MainThreadBus();
                }
            }
        }
        return instance;
    }

    @Override
    public void dispatch(final Object event) {
        // Events posted from other threads are re-dispatched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // getInstance returns this same singleton, so the second pass sees the main
                    // looper and reaches super.dispatch.
                    MainThreadBus.getInstance().dispatch(event);
                }
            });
        } else {
            super.dispatch(event);
        }
    }
}
