/* Stand-in for the app-wall SDK's entry query. */
package app.appwall.query;

/**
 * Looks up the app-wall entry that owns a url.
 */
public class GiftRequest {
    private final String url;

    public GiftRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
