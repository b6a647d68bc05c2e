/* Stand-in for the app-wall SDK's download request. */
package app.appwall.download;

/**
 * A url to fetch into a local file.
 */
public class DownloadRequest {
    private final String url;
    private final String filePath;

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
