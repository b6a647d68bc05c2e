/* Stand-in for the ad SDK's feature interstitial request: no ad is ever shown. */
package adrequest;

import android.app.Activity;

/**
 * Interstitial before a feature opens, limited by an interval and a start count; the close
 * callback runs at once when no ad shows.
 */
public class FeatureInterstitialRequest extends InterstitialRequest {
    private final String tag;
    private int interval;
    private int startCount;
    private Runnable onClosed;

    public FeatureInterstitialRequest(Activity activity, String tag) {
        super(activity);
        this.tag = tag;
    }

    public FeatureInterstitialRequest setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public FeatureInterstitialRequest setStartCount(int startCount) {
        this.startCount = startCount;
        return this;
    }

    public FeatureInterstitialRequest setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public int getInterval() {
        return interval;
    }

    public int getStartCount() {
        return startCount;
    }

    @Override
    public void onNoAd() {
        runSafely(onClosed);
    }
}
