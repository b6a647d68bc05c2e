/* Stand-in for the ad SDK: no ad is ever shown. */
package ads;

/**
 * Callbacks that fill the SDK's setting builders when the ad manager starts.
 */
public class AdInitConfig {

    /**
     * Receives one settings builder; the caller casts it to the type it configures.
     */
    public interface SettingsCallback {
        void onSettings(Object settings);
    }

    private SettingsCallback adSettings;
    private SettingsCallback activitySettings;
    private SettingsCallback slotSettings;

    public AdInitConfig onAdSettings(SettingsCallback callback) {
        this.adSettings = callback;
        return this;
    }

    public AdInitConfig onActivitySettings(SettingsCallback callback) {
        this.activitySettings = callback;
        return this;
    }

    public AdInitConfig onSlotSettings(SettingsCallback callback) {
        this.slotSettings = callback;
        return this;
    }

    SettingsCallback getAdSettings() {
        return adSettings;
    }

    SettingsCallback getActivitySettings() {
        return activitySettings;
    }

    SettingsCallback getSlotSettings() {
        return slotSettings;
    }
}
