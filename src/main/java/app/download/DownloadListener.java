/*
 * Receives progress for one download, identified by its URL, as finished and total values.
 */
package app.download;

public interface DownloadListener {

    void onProgress(String url, long finish, long total);
}
