/*
 * Singleton bus whose events always reach BaseBus on the main thread; posts from other threads are
 * re-posted through a Handler on the main looper.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;

import app.bus.BaseBus;

/**
 * 主线程发出事件的保证
 */
public class MainThreadEventBus extends BaseBus {
    private static MainThreadEventBus INSTANCE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadEventBus() {
    }

    public static MainThreadEventBus getInstance() {
        if (INSTANCE == null) {
            synchronized (MainThreadEventBus.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MainThreadEventBus();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, so this second post passes the looper check;
                    // delivery happens after the original call has returned.
                    MainThreadEventBus.getInstance().post(event);
                }
            });
        } else {
            super.post(event);
        }
    }
}
