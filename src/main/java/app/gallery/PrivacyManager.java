package app.gallery;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the private-space lock: whether a password or pattern is set, when the space was last
 * unlocked, and the listeners told how long the space may stay open.
 */
public class PrivacyManager {

    /** Told the time, in ms, the unlocked private space may stay open before it locks again. */
    public interface Listener {
        void setLockTime(long timeout);
    }

    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private final List<Listener> listeners = new ArrayList<>();
    private long unlockTime;

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    /** Adds a listener once and tells it the current lock time. */
    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        listener.setLockTime(getLockTime());
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The user unlocked the private space now. */
    public void markUnlocked() {
        unlockTime = System.currentTimeMillis();
        long timeout = getLockTime();
        List<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.setLockTime(timeout);
        }
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    /** The saved lock time of the private space. */
    public long getLockTime() {
        return AppSettings.getInstance().getPrivacyLockTime();
    }

    /** A password or a pattern protects the private space. */
    public boolean isEnabled() {
        AppSettings settings = AppSettings.getInstance();
        return !TextUtils.isEmpty(settings.getPassword()) || !TextUtils.isEmpty(settings.getPattern());
    }
}
