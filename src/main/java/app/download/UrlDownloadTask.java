/*
 * Tracks a download of a single URL and ignores events for any other URL. It forwards progress and
 * end results both to the optional callback and to the notifier under its id.
 */
package app.download;

import java.util.List;

import app.callback.DownloadCallback;

public class UrlDownloadTask extends AbstractDownloadTask {
    private final String url;

    public UrlDownloadTask(DownloadCallback listener, String id, String url) {
        super(listener, id);
        this.url = url;
    }

    @Override
    public List getUrls() {
        return com.lb.library.ListUtils.asList(url);
    }

    @Override
    public void onProgress(String url, long finish, long total) {
        // Each reported finish is added to a running sum, and the first nonzero total is kept and
        // caps that sum. With a total of 100, reports of 60 and then 50 give 60 and then 100.
        if (this.url.equals(url)) {
            this.downloaded += finish;
            if (this.total == 0L) {
                this.total = total;
            }
            if (downloaded > this.total) {
                downloaded = this.total;
            }
            if (listener != null) {
                listener.onProgress(id, downloaded, total);
            }
            notifier.notifyProgress(id, downloaded, this.total);
        }
    }

    @Override
    public boolean matches(String url) {
        return this.url.equals(url);
    }

    @Override
    public void onError(String url, int errorCode) {
        if (this.url.equals(url)) {
            // An error sets state 3 and passes the code to both receivers; completion below sets
            // state 2 and reports RESULT_SUCCESS instead.
            state = 3;
            this.errorCode = errorCode;
            if (listener != null) {
                listener.onResult(id, this.errorCode);
            }
            notifier.notifyError(id, this.errorCode);
        }
    }

    @Override
    public void onComplete(String url) {
        if (this.url.equals(url)) {
            state = 2;
            if (listener != null) {
                listener.onResult(id, FallbackDownloader.RESULT_SUCCESS);
            }
            notifier.notifyComplete(id);
        }
    }
}
