/* Stand-in for the ad SDK's main-screen interstitial request: no ad is ever shown. */
package adrequest;

import android.app.Activity;

/**
 * Interstitial on entering the main screen; the close callback runs at once when no ad shows.
 */
public class MainInterstitialRequest extends InterstitialRequest {
    private Runnable onClosed;

    public MainInterstitialRequest(Activity activity) {
        super(activity);
    }

    public MainInterstitialRequest setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
        return this;
    }

    @Override
    public void onNoAd() {
        runSafely(onClosed);
    }
}
