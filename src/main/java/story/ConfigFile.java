package story;

/**
 * A configuration file of the editor: its path among the bundled assets and, for files that are
 * updated from the server, where the downloaded copy is kept and where it comes from, with the
 * same three for the file that tells its version.
 */
public class ConfigFile {

    private final String assetPath;
    private final String localPath;
    private final String url;
    private final String versionAssetPath;
    private final String versionLocalPath;
    private final String versionUrl;

    /** A bundled file that is never downloaded. */
    public ConfigFile(String assetPath) {
        this(assetPath, null, null, null, null, null);
    }

    public ConfigFile(String assetPath, String localPath, String url, String versionAssetPath,
                      String versionLocalPath, String versionUrl) {
        this.assetPath = assetPath;
        this.localPath = localPath;
        this.url = url;
        this.versionAssetPath = versionAssetPath;
        this.versionLocalPath = versionLocalPath;
        this.versionUrl = versionUrl;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionAssetPath() {
        return versionAssetPath;
    }

    public String getVersionLocalPath() {
        return versionLocalPath;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    /** The file is updated from the server. */
    public boolean isRemote() {
        return url != null;
    }
}
