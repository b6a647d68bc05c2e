/*
 * Produces a fresh Downloader; DownloadTask asks for one for each task.
 */
package app.download;

public interface DownloaderFactory {

    Downloader createDownloader();
}
