package settings;

import xf.BasePreferences;

/**
 * Video player preferences.
 */
public class VideoSettings extends BasePreferences {

    private static volatile VideoSettings instance;

    private VideoSettings() {
        super("video_sp");
    }

    public static VideoSettings getInstance() {
        if (instance == null) {
            synchronized (VideoSettings.class) {
                if (instance == null) {
                    instance = new VideoSettings();
                }
            }
        }
        return instance;
    }

    /** Which of the three overlay options the player uses (0, 1 or 2). */
    public int getOverlayOption() {
        return getInt("key_overlay_option", 0);
    }

    public void setOverlayOption(int option) {
        putInt("key_overlay_option", option);
    }

    /**
     * How the preview's play button opens a video: 2 queues it to play within the preview, any
     * other value (0 by default) opens the video screen.
     */
    public int getOpenMode() {
        return getInt("key_open_mode", 0);
    }
}
