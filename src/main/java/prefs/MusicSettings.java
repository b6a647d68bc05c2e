package prefs;

import xf.BasePreferences;

/**
 * Preferences of memories: slideshow music choices, generator run times and guides shown.
 */
public class MusicSettings extends BasePreferences {

    private static volatile MusicSettings instance;

    private MusicSettings() {
        super("story_sp");
    }

    public static MusicSettings getInstance() {
        if (instance == null) {
            synchronized (MusicSettings.class) {
                if (instance == null) {
                    instance = new MusicSettings();
                }
            }
        }
        return instance;
    }

    /** The built-in track played last. */
    public String getBuiltinMusic() {
        return getString("key_builtin_music", "");
    }

    /** The user's track played last. */
    public String getCustomMusic() {
        return getString("key_custom_music", "");
    }

    public void setCustomMusic(String music) {
        putString("key_custom_music", music);
    }

    /** The track the user picked for a memory last (built-in tracks are kept apart). */
    public void setCurrentMusic(String music) {
        if (music != null && music.startsWith("music/")) {
            putString("key_builtin_music", music);
        } else {
            putString("key_custom_music", music);
        }
    }

    /** Tag of the last generated batch of memories. */
    public void setStoryTag(String tag) {
        putString("key_story_tag", tag);
    }

    public boolean isShowManagerGuide() {
        return getBoolean("key_show_manager_guide", true);
    }

    public void setShowManagerGuide(boolean show) {
        putBoolean("key_show_manager_guide", show);
    }
}
