/* Stand-in for the ad SDK's interstitial requests: no ad is ever shown. */
package adrequest;

import android.app.Activity;

/**
 * One request to show an interstitial. The ad manager calls {@link #onNoAd()} when no ad can be
 * shown, which here is always; the request then lets its screen go on.
 */
public abstract class InterstitialRequest {
    protected final Activity activity;

    protected InterstitialRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Called when no ad is available: runs the request's continuation at once.
     */
    public abstract void onNoAd();

    static void runSafely(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
