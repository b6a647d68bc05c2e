/*
 * A process-wide singleton that picks background music for a story. The playlist always starts
 * with the two built-in asset tracks, and setCustomTracks appends the local paths of any custom
 * tracks. buildConfig chooses music only when the story has no music path of its own. It then
 * takes the next playable track after the one last stored in MusicSettings, and on tablets also
 * the next custom entry.
 */
package app.story;

import android.text.TextUtils;

import com.prisario.gallery.module.story.entity.Story;
import com.lb.library.AppContextHolder;

import util.TabletUtils;
import util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;

import prefs.MusicSettings;

import app.music.MusicConfig;

public class MusicPlaylist {
    private static MusicPlaylist instance;
    private List musicList;
    private List playlist;

    private MusicPlaylist() {
        this.playlist = new ArrayList();
        this.playlist.add("music/Sunny Afternoon.ogg");
        this.playlist.add("music/Missed.ogg");
    }

    /**
     * Starts one past the stored track, or at index 0 when none is stored or it is not in the
     * list; for example, a stored "music/Missed.ogg" gives index 2, which wraps to 0 when no
     * custom tracks are present. This method does not save the chosen track.
     */
    private String nextBuiltinTrack() {
        String lastTrack = MusicSettings.getInstance().getBuiltinMusic();
        int index = TextUtils.isEmpty(lastTrack) ? -1 : this.playlist.indexOf(lastTrack);
        return this.pickPlayable(this.playlist, index + 1);
    }

    /**
     * Advances through the custom entries in a cycle and saves the new choice before checking for
     * a local copy, so the rotation moves on even when null is returned; an entry that is not in
     * the list restarts at index 0.
     */
    private String nextCustomTrack() {
        if (this.musicList != null && !this.musicList.isEmpty() && TabletUtils.isTablet(AppContextHolder.getInstance().getContext())) {
            String lastCustom = MusicSettings.getInstance().getCustomMusic();
            int index = this.musicList.indexOf(lastCustom) + 1;
            if (index >= this.musicList.size()) {
                index = 0;
            }
            String music = (String) this.musicList.get(index);
            MusicSettings.getInstance().setCustomMusic(music);
            String localPath = this.toPath(music);
            // Already stored locally, so nothing has to be fetched.
            if (FileUtils.exists(localPath)) {
                return null;
            } else {
                return music;
            }
        } else {
            return null;
        }
    }

    public static MusicPlaylist getInstance() {
        if (instance == null) {
            instance = new MusicPlaylist();
        }

        return instance;
    }

    /**
     * Wraps past the end to 0 and skips unplayable tracks. It always ends because the first two
     * entries are the built-in tracks, and isPlayable accepts them without a file check.
     */
    private String pickPlayable(List tracks, int index) {
        if (index >= tracks.size()) {
            index = 0;
        }

        String track = (String) tracks.get(index);
        return this.isPlayable(track) ? track : this.pickPlayable(tracks, index + 1);
    }

    public boolean isPlayable(String track) {
        return "music/Sunny Afternoon.ogg".equals(track)
           || "music/Missed.ogg".equals(track)
           || FileUtils.exists(track);
    }

    /**
     * Keeps the text after the last slash, or the whole string if there is no slash, and prefixes
     * the music directory; for example, "a/b/song.mp3" becomes the music directory plus
     * "song.mp3".
     */
    public String toPath(String music) {
        String fileName = music.substring(music.lastIndexOf("/") + 1);
        return Analytics.musicDir + fileName;
    }

    public MusicConfig buildConfig(Story story) {
        MusicConfig config = new MusicConfig();
        if (TextUtils.isEmpty(story.getMusicPath())) {
            config.setMusic(this.nextBuiltinTrack());
            config.setCustomMusic(this.nextCustomTrack());
        }

        return config;
    }

    /**
     * Rebuilds the playlist from scratch so repeated calls do not pile up entries; the raw entries
     * are kept for nextCustomTrack, while the playlist stores their local paths.
     */
    public void setCustomTracks(List musicList) {
        this.musicList = musicList;
        this.playlist = new ArrayList();
        this.playlist.add("music/Sunny Afternoon.ogg");
        this.playlist.add("music/Missed.ogg");

        for (String music : (List<String>) this.musicList) {
            this.playlist.add(this.toPath(music));
        }
    }
}
