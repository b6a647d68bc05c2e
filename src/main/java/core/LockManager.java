package core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The wait imposed on the lock screen after too many wrong tries. While it runs, the registered
 * listener gets the time left every second; when it is over the listener is told to reset its
 * entry. The wait goes on when the lock screen is closed and reopened.
 */
public class LockManager {
    private static final LockManager INSTANCE = new LockManager();
    private static final long TICK = 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private Listener listener;
    private long endTime;

    private LockManager() {
    }

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public interface Listener {

        /**
         * Time left in milliseconds.
         */
        void onTick(long millis);

        /**
         * The wait is over; entry may start again.
         */
        void onLockReset();
    }

    /**
     * The listener hears the wait at once when one is running.
     */
    public void register(Listener listener) {
        this.listener = listener;
        if (isWaiting()) {
            listener.onTick(getRemaining());
        }
    }

    public void unregister() {
        this.listener = null;
    }

    /**
     * Starts a wait of the given length, replacing one that runs.
     */
    public void startWait(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
        handler.removeCallbacks(tick);
        onTick();
    }

    public boolean isWaiting() {
        return getRemaining() > 0;
    }

    public long getRemaining() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    private void onTick() {
        long remaining = getRemaining();
        if (remaining > 0) {
            if (listener != null) {
                listener.onTick(remaining);
            }
            handler.postDelayed(tick, Math.min(TICK, remaining));
        } else {
            endTime = 0;
            if (listener != null) {
                listener.onLockReset();
            }
        }
    }
}
