/* Stand-in for the app-wall SDK: the wall has no entries and never shows; its server is never contacted. */
package appwall;

import android.app.Activity;
import android.content.Context;

import app.appwall.data.GiftDataSource;

/**
 * Entry point of the app wall (apps offered by the maker). Its list is never fetched, so it is
 * always empty and showing the wall does nothing.
 */
public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();

    private final GiftSource giftSource = new GiftSource();
    private final GiftDataSource giftDataSource = new GiftDataSource();
    private AppWallConfig config = new AppWallConfig();
    private boolean initialized;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
        if (config != null) {
            this.config = config;
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppWallConfig getConfig() {
        return config;
    }

    public GiftSource getGiftSource() {
        return giftSource;
    }

    public GiftDataSource getGiftDataSource() {
        return giftDataSource;
    }

    /**
     * Returns false: the wall has nothing to show.
     */
    public boolean showAppWall(Activity activity) {
        return false;
    }

    public void release() {
        initialized = false;
    }
}
