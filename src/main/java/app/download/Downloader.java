/*
 * Performs one download under a TaskController, reports progress to the listener and returns an
 * int result.
 */
package app.download;

import app.util.TaskController;

public interface Downloader {

    int download(DownloadRequest request, TaskController controller, DownloadListener listener);
}
