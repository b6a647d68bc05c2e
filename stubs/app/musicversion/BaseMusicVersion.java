/* Stand-in for the remote resource-list library's version check: read from local files; no server is contacted. */
package app.musicversion;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The version of a resource list, read from a small JSON file ({"version": n}) at the local path
 * and at the "remote" path. The remote one is read only when it is a file on this machine.
 */
public abstract class BaseMusicVersion {

    protected abstract String getRelativePath();

    protected abstract String getLocalPath(boolean testMode);

    protected abstract String getRemotePath(boolean testMode);

    public int getLocalVersion(boolean testMode) {
        return readVersion(new File(getLocalPath(testMode)));
    }

    public int getRemoteVersion(boolean testMode) {
        String path = getRemotePath(testMode);
        if (path == null) {
            return -1;
        }
        if (path.startsWith("file:")) {
            try {
                return readVersion(new File(URI.create(path)));
            } catch (IllegalArgumentException e) {
                return -1;
            }
        }
        return path.contains("://") ? -1 : readVersion(new File(path));
    }

    /**
     * True when the remote copy is newer than the local one.
     */
    public boolean hasUpdate(boolean testMode) {
        return getRemoteVersion(testMode) > getLocalVersion(testMode);
    }

    /** -1 when the file is missing or unreadable. */
    static int readVersion(File file) {
        if (!file.isFile()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(file);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = new Gson().fromJson(reader, JsonObject.class);
            JsonElement version = json == null ? null : json.get("version");
            return version == null ? -1 : version.getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }
}
