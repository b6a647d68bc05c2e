/*
 * Inserts placeholder image or video rows into MediaStore through the application's content
 * resolver and returns their URIs. Each call adds a new entry named delete_temp_ plus the current
 * time in milliseconds, under DCIM/Gallery/ on the primary external volume. If the insert throws
 * or returns null, a fallback URI with id 0 is returned, so callers never get null.
 */
package app.album;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;

/**
 * 临时媒体文件URI创建工具
 */
public class TempMediaUri {
    /**
     * Single instance, created lazily; it holds no state.
     */
    private static TempMediaUri instance;

    private TempMediaUri() {
    }

    public static TempMediaUri getInstance() {
        if (instance == null) {
            instance = new TempMediaUri();
        }
        return instance;
    }

    /**
     * 创建图片Uri
     */
    public Uri createImageUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_display_name", "delete_temp_" + System.currentTimeMillis() + ".jpg");
            // Fills the MediaStore display-name and relative-path columns; the relative path
            // places the entry in DCIM/Gallery/.
            values.put("relative_path", Environment.DIRECTORY_DCIM + "/Gallery/");

            uri = ActivityTracker.getInstance().getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.getContentUri("external_primary"), values);
        } catch (Exception e) {
            // ignore
        }
        if (uri == null) {
            uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0L);
        }
        return uri;
    }

    /**
     * 创建视频Uri
     */
    public Uri createVideoUri() {
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // Same flow as createImageUri, with an .mp4 name and the video collection.
            values.put("_display_name", "delete_temp_" + System.currentTimeMillis() + ".mp4");
            values.put("relative_path", Environment.DIRECTORY_DCIM + "/Gallery/");

            uri = ActivityTracker.getInstance().getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
        } catch (Exception e) {
            // ignore
        }
        if (uri == null) {
            uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 0L);
        }
        return uri;
    }
}
