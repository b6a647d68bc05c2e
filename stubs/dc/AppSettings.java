/* Stand-in for the photo-editor module's settings (editor-only helper). */
package dc;

/**
 * The editor's settings.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private final Config config = new Config();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /** The shop needs the resource server, which is never contacted, so it is off. */
        private boolean shopEnabled;

        public boolean isShopEnabled() {
            return shopEnabled;
        }

        public void setShopEnabled(boolean shopEnabled) {
            this.shopEnabled = shopEnabled;
        }
    }
}
