/* Stand-in for the ad SDK's exit interstitial request: no ad is ever shown. */
package adrequest;

import android.app.Activity;

import adconfig.DialogStyle;

/**
 * Interstitial on leaving the app; the exit callback runs at once when no ad shows.
 */
public class ExitInterstitialRequest extends InterstitialRequest {
    private DialogStyle style;
    private boolean adEnabled;
    private Runnable onExit;

    public ExitInterstitialRequest(Activity activity) {
        super(activity);
    }

    public ExitInterstitialRequest setStyle(DialogStyle style) {
        this.style = style;
        return this;
    }

    public ExitInterstitialRequest setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        return this;
    }

    public ExitInterstitialRequest setOnExit(Runnable onExit) {
        this.onExit = onExit;
        return this;
    }

    public DialogStyle getStyle() {
        return style;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    public void onNoAd() {
        runSafely(onExit);
    }
}
