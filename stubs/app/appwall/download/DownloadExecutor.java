/* Stand-in for the app-wall SDK's downloader: the wall's server is never contacted, so every download fails. */
package app.appwall.download;

import java.io.File;

/**
 * Fetches app-wall images. The wall's server is never contacted: a request succeeds only when its
 * file is already on disk.
 */
public class DownloadExecutor {

    private DownloadExecutor() {
    }

    public static Boolean execute(DownloadRequest request) {
        return request.getFilePath() != null && new File(request.getFilePath()).isFile();
    }
}
