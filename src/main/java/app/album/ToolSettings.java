/*
 * Keeps the photo grid's column count and the album view mode in one lazily created singleton,
 * loaded from AppSettings. The count is stored under the month key or the normal key, depending on
 * AppConfig.currentDateView at load time and at each set. Setters save the value and post an event
 * on MainThreadEventBus.
 */
package app.album;

import app.gallery.AppSettings;
import app.gallery.AppConfig;

import app.model.AlbumColumnsChangeEvent;
import app.model.FlagConfig;
import app.model.MainThreadEventBus;

/**
 * 图片列表状态管理
 */
public class ToolSettings {
    private static ToolSettings instance;
    private int toolCount;
    private int toolMode;

    private ToolSettings() {
        if (AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH) {
            this.toolCount = AppSettings.getInstance().getMonthImageColumn();
        } else {
            this.toolCount = AppSettings.getInstance().getViewSize();
        }
        this.toolMode = AppSettings.getInstance().getAlbumViewSize();
    }

    public static ToolSettings getInstance() {
        if (instance == null) {
            instance = new ToolSettings();
        }
        return instance;
    }

    public int getEffectiveMode() {
        int i = this.toolMode;
        // Modes 0 and 1 both map to 3. For example, mode 1 gives 3 here, while getDefaultMode
        // keeps 1 and isSingleMode returns true.
        return (i == 0 || i == 1) ? 3 : i;
    }

    public int getEffectiveCount() {
        int i = this.toolCount;
        // A stored count of 0 falls back to 4 columns.
        return i == 0 ? 4 : i;
    }

    public int getDefaultMode() {
        int i = this.toolMode;
        return i == 0 ? 3 : i;
    }

    public boolean isSingleMode() {
        return this.toolMode == 1;
    }

    /**
     * Re-reads only the count, for the current date view, and leaves toolMode as loaded; it posts
     * FlagConfig just as setToolCount does.
     */
    public void reload() {
        if (AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH) {
            this.toolCount = AppSettings.getInstance().getMonthImageColumn();
        } else {
            this.toolCount = AppSettings.getInstance().getViewSize();
        }
        MainThreadEventBus.getInstance().post(new FlagConfig());
    }

    public void setToolMode(int i) {
        this.toolMode = i;
        AppSettings.getInstance().setAlbumViewSize(i);
        MainThreadEventBus.getInstance().post(new AlbumColumnsChangeEvent());
    }

    public void setToolCount(int i) {
        this.toolCount = i;
        if (AppConfig.currentDateView == AppConfig.DATE_VIEW_TYPE_MONTH) {
            AppSettings.getInstance().setMonthImageColumn(i);
        } else {
            AppSettings.getInstance().setViewSize(i);
        }
        MainThreadEventBus.getInstance().post(new FlagConfig());
    }
}
