package app.callback;

/**
 * Told on the main thread about a download: it started, how far it got, and its result code.
 */
public interface DownloadCallback {
    void onStart(String id);

    void onProgress(String id, long finished, long total);

    void onResult(String id, int result);
}
