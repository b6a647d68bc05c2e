package app.download;

import java.util.List;

import app.callback.DownloadCallback;

/**
 * A download known by its id, made of one or more urls. Subclasses count the progress of their
 * urls and tell both the task's own callback and the shared {@link DownloadNotifier}.
 */
public abstract class AbstractDownloadTask implements DownloadListener {
    protected final DownloadCallback listener;
    protected final String id;
    protected final DownloadNotifier notifier = DownloadNotifier.getInstance();
    /**
     * 0 waiting, 1 running, 2 complete, 3 failed.
     */
    protected int state;
    protected int errorCode;
    protected long downloaded;
    protected long total;

    protected AbstractDownloadTask(DownloadCallback listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    /**
     * The urls this task downloads.
     */
    public abstract List getUrls();

    /**
     * Whether the url belongs to this task.
     */
    public abstract boolean matches(String url);

    public abstract void onError(String url, int errorCode);

    public abstract void onComplete(String url);
}
