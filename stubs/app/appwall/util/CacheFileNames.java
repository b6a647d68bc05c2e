/* Stand-in for the app-wall SDK's image cache naming. */
package app.appwall.util;

import android.os.Environment;

import com.prisario.appwall.GiftEntity;

import java.io.File;

/**
 * Where the app wall caches a downloaded image: one file per url, named by the url's hash.
 */
public class CacheFileNames {

    private CacheFileNames() {
    }

    public static File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), ".appwall/cache");
    }

    public static String getFilePath(String url) {
        String name = url == null ? "0" : Integer.toHexString(url.hashCode());
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    /**
     * An entry is valid once its icon is cached on disk.
     */
    public static boolean isValid(GiftEntity entity) {
        return entity != null && entity.getIconPath() != null
                && new File(getFilePath(entity.getIconPath())).isFile();
    }
}
