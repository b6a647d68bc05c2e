/*
 * Supplies the locations of the story music list and parses the downloaded JSON into full music
 * URLs. getLocalPath builds on Analytics.getBaseUrl, and getRemotePath builds on
 * FileUtils.getBaseDir, with a test/ subfolder in test mode.
 */
package app.music;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import util.FileUtils;
import util.IoUtils;
import util.Logger;

import app.musiclist.BaseMusicList;

import app.analytics.Analytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StoryMusicList extends BaseMusicList {
    @Override
    protected String getRelativePath() {
        return "music/story_music.json";
    }

    @Override
    protected String getLocalPath(boolean testMode) {
        return getStoryBaseUrl(testMode) + "story_music.json";
    }

    @Override
    protected String getRemotePath(boolean testMode) {
        return getStoryServerUrl(testMode) + getRelativePath();
    }

    protected String getStoryBaseUrl(boolean testMode) {
        return Analytics.getBaseUrl(testMode);
    }

    protected String getStoryServerUrl(boolean test) {
        return test ? FileUtils.getBaseDir().concat("test/") : FileUtils.getBaseDir();
    }

    @Override
    protected List parseList(InputStream inputStream) {
        // Expects an object with a story_musics array whose entries hold music_name. Each name is
        // appended to the base URL plus music/, so an entry a.mp3 becomes that base followed by
        // music/a.mp3. The base follows Logger.testMode rather than a parameter.
        List arrayList = new ArrayList();
        String content = IoUtils.readAll(inputStream);
        JsonObject fromJson = new Gson().fromJson(content, JsonObject.class);
        String concat = getStoryBaseUrl(Logger.testMode).concat("music/");
        Iterator it = fromJson.getAsJsonArray("story_musics").iterator();
        while (it.hasNext()) {
            arrayList.add(concat + ((JsonElement) it.next()).getAsJsonObject().get("music_name").getAsString());
        }
        return arrayList;
    }
}
