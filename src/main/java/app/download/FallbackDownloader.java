package app.download;

import app.util.TaskController;

/**
 * Downloads the request's url and, when that fails and the task was not cancelled, the fallback
 * url into the same file. Progress of the second try is reported under the first url, so the
 * caller sees one download.
 */
final class FallbackDownloader implements Downloader {
    /**
     * Result code of a finished download; any other code is an error.
     */
    static final int RESULT_SUCCESS = 0;

    private final Downloader downloader;
    private final String id;
    private final String fallbackUrl;

    FallbackDownloader(Downloader downloader, String id, String fallbackUrl) {
        this.downloader = downloader;
        this.id = id;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public int download(final DownloadRequest request, TaskController controller, final DownloadListener listener) {
        int result = downloader.download(request, controller, listener);
        if (result == RESULT_SUCCESS || controller.isDone()) {
            return result;
        }
        DownloadRequest fallback = new DownloadRequest(id, fallbackUrl, null, request.getSavePath(), request.getFactory());
        fallback.setWeakNetworkDelay(request.getWeakNetworkDelay());
        return downloader.download(fallback, controller, new DownloadListener() {
            @Override
            public void onProgress(String url, long finish, long total) {
                listener.onProgress(request.getUrl(), finish, total);
            }
        });
    }
}
