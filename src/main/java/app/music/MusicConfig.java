package app.music;

import android.text.TextUtils;

/**
 * Music chosen for a story: the track to play and, on tablets, the next custom track of the
 * remote list when it is not stored on the device yet.
 */
public class MusicConfig {
    private String music;
    private String customMusic;

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMusic() {
        return music;
    }

    public void setCustomMusic(String customMusic) {
        this.customMusic = customMusic;
    }

    public String getCustomMusic() {
        return customMusic;
    }

    /**
     * The track to play; null when the story keeps its own music.
     */
    public String getMusicPath() {
        return music;
    }

    /**
     * Event naming the custom track that was due but is not on the device; null when there is
     * none.
     */
    public String getAnalyticsTag() {
        if (TextUtils.isEmpty(customMusic)) {
            return null;
        }
        String name = customMusic.substring(customMusic.lastIndexOf('/') + 1);
        return "story_music_missing_" + name;
    }
}
