/*
 * Builds the app's storage paths under external storage. The album goes under DCIM on API 30 or
 * later when external storage is not legacy. The hide-file paths always sit under the external
 * storage root.
 */
package app.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import util.FileUtils;

public abstract class StoragePaths {
    /**
     * Computed once, when the class loads.
     */
    private static final String baseDir = Environment.getExternalStorageDirectory() + "/GalleryStory/";

    public static String getAlbumDir() {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GalleryStory/Album/";
        }
        return baseDir + "Album/";
    }

    public static String getHideFileDirForPackage(Context context) {
        return Environment.getExternalStorageDirectory() + "/GalleryStory/Hide_File/" + context.getPackageName();
    }

    public static String getHideMarkerPath() {
        return Environment.getExternalStorageDirectory() + "/GalleryStory/Hide_File/.hide_file";
    }

    public static String getHideFileDir() {
        return Environment.getExternalStorageDirectory() + "/GalleryStory/Hide_File/";
    }

    /**
     * Uses the same check as getAlbumDir and returns the album path relative to the storage root.
     */
    public static String getAlbumRelativePath() {
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageLegacy()) {
            return "/DCIM/GalleryStory/Album";
        }
        return "/GalleryStory/Album";
    }

    /** Same as {@link #getAlbumRelativePath()}. */
    public static String getRelativeDir() {
        return getAlbumRelativePath();
    }

    public static String getSubtitleDir() {
        // Uses an API 29 threshold, one below the album methods, and then places subtitles under
        // FileUtils.getBaseDir.
        if (Build.VERSION.SDK_INT >= 29 && !Environment.isExternalStorageLegacy()) {
            return FileUtils.getBaseDir() + "subtitle/";
        }
        return baseDir + "subtitle/";
    }
}
