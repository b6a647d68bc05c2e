package app.download;

/**
 * One file to download: where from (with an optional second url tried when the first fails),
 * where to, and the factory that makes the downloader doing it.
 */
public class DownloadRequest {
    private final String id;
    private final String url;
    private final String fallbackUrl;
    private final String savePath;
    private final DownloaderFactory factory;
    /**
     * Test builds only: milliseconds added to the download to try a weak network; 0 is off.
     */
    private long weakNetworkDelay;

    public DownloadRequest(String id, String url, String fallbackUrl, String savePath, DownloaderFactory factory) {
        this.id = id;
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.savePath = savePath;
        this.factory = factory;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public DownloaderFactory getFactory() {
        return factory;
    }

    public long getWeakNetworkDelay() {
        return weakNetworkDelay;
    }

    public void setWeakNetworkDelay(long weakNetworkDelay) {
        this.weakNetworkDelay = weakNetworkDelay;
    }
}
