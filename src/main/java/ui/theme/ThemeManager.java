/*
 * Process-wide holder of the current theme: it keeps one ThemeProvider and a set of listeners, and
 * walks view trees to theme each tagged view. getTheme creates a DefaultThemeProvider lazily
 * unless setProvider installed one first. setProvider without force cannot replace an existing
 * provider, so the app's provider must be set before the first getTheme call. Theme changes go
 * through postTheme to the provider on the main thread. Views are themed depth first, with the
 * caller's callback tried first and the provider's callback as fallback.
 */
package ui.theme;

import android.view.View;
import android.view.ViewGroup;

import app.thread.ThreadPools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import util.MainHandler;

import skin.ThemeColors;

public class ThemeManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ThemeManager instance;

    private ThemeProvider provider;

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private final Set listeners = new HashSet<>();

    private final byte[] lock = new byte[0];

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    public void applyTheme(View view, ThemeCallback callback) {
        applyToTree(view, getTheme(), callback);
    }

    /**
     * Recurses into every child of a ViewGroup. A tagged group is themed before its children, and
     * an untagged view is passed over while its children are still visited.
     */
    public void applyToTree(View view, Theme theme, ThemeCallback callback) {
        if (view == null) return;
        Object tag = view.getTag();
        // Views tagged "ignore" are skipped together with their children.
        if ("ignore".equals(tag)) return;
        if (tag != null) applyTagged(view, theme, callback, tag);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyToTree(vg.getChildAt(i), theme, callback);
            }
        }
    }

    private void applyTagged(View view, Theme theme, ThemeCallback callback, Object tag) {
        // The provider's callback runs only when the caller gave none or the caller's callback
        // returned false. provider must be non-null here; applyTheme(View, ThemeCallback) ensures
        // this by calling getTheme first.
        if (callback != null && callback.applyTo(theme, tag, view)) return;
        ThemeCallback defaultCallback = provider.getCallback();
        if (defaultCallback != null) defaultCallback.applyTo(theme, tag, view);
    }

    public Theme getTheme() {
        // Checked again inside the lock so that two threads racing here create only one default
        // provider.
        if (provider == null) {
            synchronized (lock) {
                if (provider == null) {
                    provider = new DefaultThemeProvider();
                }
            }
        }
        return provider.getTheme();
    }

    public ThemeProvider getProvider() {
        return provider;
    }

    public ThemeProvider getThemeProvider() {
        return provider;
    }

    /**
     * The current theme as the app's ThemeColors; before the app's provider is installed, the
     * light one.
     */
    public ThemeColors getCurrentTheme() {
        Theme theme = getTheme();
        // This ThemeColors comes from the skin package, not ui.theme; any other Theme type yields
        // a new object on each call.
        return theme instanceof ThemeColors ? (ThemeColors) theme : new ThemeColors(false);
    }

    /**
     * Makes the theme current; the provider tells the listeners.
     */
    public void applyTheme(Theme theme) {
        postTheme(theme);
    }

    public void setProvider(ThemeProvider themeProvider, boolean isForce) {
        synchronized (lock) {
            // Without force, an existing provider is kept, including the lazily created default.
            if (isForce || provider == null) {
                this.provider = themeProvider;
            }
        }
    }

    public void notifyListeners(Theme theme) {
        // Listeners must not add or remove listeners from inside onThemeChanged, because changing
        // the HashSet during iteration makes the iterator throw ConcurrentModificationException.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ThemeListener listener = (ThemeListener) iterator.next();
            listener.onThemeChanged(theme);
        }
    }

    public void postTheme(Theme theme) {
        // From another thread the change is posted to the main handler, so provider.setTheme
        // always runs on the main thread; in that case this method returns before the change has
        // run.
        if (ThreadPools.isMainThread()) {
            provider.setTheme(theme);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                provider.setTheme(theme);
            }
        });
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }
}
