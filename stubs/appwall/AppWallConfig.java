/* Stand-in for the app-wall SDK's settings: the wall never shows an entry. */
package appwall;

/**
 * Settings of the app wall: whether it is on, its icon and whether it shows by itself.
 */
public class AppWallConfig {
    private boolean enabled;
    private int iconRes;
    private boolean autoShow;

    public AppWallConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AppWallConfig setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public AppWallConfig setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isAutoShow() {
        return autoShow;
    }
}
