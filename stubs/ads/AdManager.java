/* Stand-in for the ad SDK: no ad is ever shown. */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import adconfig.ActivitySettings;
import adconfig.AdSettings;
import adconfig.SlotSettings;
import adrequest.InterstitialRequest;

/**
 * Entry point of the ad SDK. No ad is ever loaded or shown: every interstitial request is answered
 * as when no ad is available, so the caller's screen goes on at once.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdSettings adSettings;
    private SlotSettings slotSettings;
    private ActivitySettings activitySettings;
    private boolean initialized;
    private boolean active = true;
    private boolean debug;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the settings through the config's callbacks; nothing is fetched.
     */
    public void init(Context context, AdInitConfig config) {
        adSettings = new AdSettings();
        activitySettings = new ActivitySettings();
        slotSettings = new SlotSettings();
        if (config != null) {
            if (config.getAdSettings() != null) {
                config.getAdSettings().onSettings(adSettings);
            }
            if (config.getActivitySettings() != null) {
                config.getActivitySettings().onSettings(activitySettings);
            }
            if (config.getSlotSettings() != null) {
                config.getSlotSettings().onSettings(slotSettings);
            }
        }
        initialized = true;
        active = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public SlotSettings getSlotSettings() {
        return slotSettings;
    }

    public ActivitySettings getActivitySettings() {
        return activitySettings;
    }

    /**
     * No ad is available for any slot, so the request continues at once.
     */
    public void showInterstitial(String slot, InterstitialRequest request) {
        if (request != null) {
            request.onNoAd();
        }
    }

    /**
     * A pending ad never exists; the callback, if any, runs at once.
     */
    public void showPendingAd(Activity activity, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    /**
     * The "more apps" page is part of the app wall, which has no entries here.
     */
    public void showMoreApps() {
    }

    public void dispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void enableDebug() {
        debug = true;
    }

    public boolean isDebug() {
        return debug;
    }

    public void release() {
        initialized = false;
        active = false;
    }
}
