/*
 * Supplies where the story music version file lives, following the same pattern as StoryMusicList:
 * getLocalPath from Analytics.getBaseUrl and getRemotePath from FileUtils.getBaseDir.
 */
package app.music;

import util.FileUtils;

import app.musicversion.BaseMusicVersion;

import app.analytics.Analytics;

public class StoryMusicVersion extends BaseMusicVersion {

    @Override
    protected String getRelativePath() {
        return "music/story_music_version.json";
    }

    @Override
    protected String getLocalPath(boolean testMode) {
        return getStoryVersionBaseUrl(testMode) + "story_music_version.json";
    }

    @Override
    protected String getRemotePath(boolean testMode) {
        return getStoryVersionServerUrl(testMode) + getRelativePath();
    }

    protected String getStoryVersionBaseUrl(boolean testMode) {
        return Analytics.getBaseUrl(testMode);
    }

    protected String getStoryVersionServerUrl(boolean test) {
        // In test mode the relative path sits under a test/ subfolder.
        return test ? FileUtils.getBaseDir().concat("test/") : FileUtils.getBaseDir();
    }
}
