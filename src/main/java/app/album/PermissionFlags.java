/*
 * Answers all three ad kinds (banner, interstitial and native) with the single AppConfig.adEnabled
 * flag, read again on each call.
 */
package app.album;

import app.gallery.AppConfig;
import story.AdFlags;

public class PermissionFlags implements AdFlags {
    @Override
    public boolean isBannerEnabled() {
        return AppConfig.adEnabled;
    }

    @Override
    public boolean isInterstitialEnabled() {
        return AppConfig.adEnabled;
    }

    @Override
    public boolean isNativeEnabled() {
        return AppConfig.adEnabled;
    }
}
