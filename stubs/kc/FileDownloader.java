/* Stand-in for the photo-editor module's downloader (editor-only helper): nothing is downloaded. */
package kc;

/**
 * Downloads an editor resource. The resource server is never contacted, so every download
 * fails at once.
 */
public class FileDownloader {

    public interface Listener {
        void onDownloadFinished(String url, String path, boolean success);
    }

    private FileDownloader() {
    }

    public static void download(String url, String path, boolean quiet, Listener listener) {
        if (listener != null) {
            listener.onDownloadFinished(url, path, false);
        }
    }
}
