/* Stand-in for the remote resource-list library: lists are read from local files; no server is contacted. */
package app.musiclist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A list file kept at a local path and refreshed from a "remote" copy. The remote copy is taken
 * only when it is a file on this machine (a plain path or a file: url); no network is used.
 */
public abstract class BaseMusicList {

    protected abstract String getRelativePath();

    protected abstract String getLocalPath(boolean testMode);

    protected abstract String getRemotePath(boolean testMode);

    protected abstract List parseList(InputStream inputStream);

    /**
     * The parsed local list, or an empty list when there is none or it cannot be read.
     */
    public List getList(boolean testMode) {
        File file = new File(getLocalPath(testMode));
        if (!file.isFile()) {
            return new ArrayList();
        }
        try (InputStream in = new FileInputStream(file)) {
            List list = parseList(in);
            return list == null ? new ArrayList() : list;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Copies the remote list over the local one; true when a copy was made.
     */
    public boolean update(boolean testMode) {
        File remote = toLocalFile(getRemotePath(testMode));
        if (remote == null || !remote.isFile()) {
            return false;
        }
        File local = new File(getLocalPath(testMode));
        File parent = local.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(remote); OutputStream out = new FileOutputStream(local)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static File toLocalFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file:")) {
            try {
                return new File(URI.create(path));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return path.contains("://") ? null : new File(path);
    }
}
