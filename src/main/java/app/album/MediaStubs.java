/*
 * Static media hooks that do nothing or return fixed answers (0, false). The exception is
 * refreshMedia, which ignores its list and requests a face scan with a null second argument.
 */
package app.album;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import gallery.facedetect.FaceScanManager;

import java.util.List;

public abstract class MediaStubs {

    public static void notifyImageChanged(ImageEntity imageEntity) {
    }

    public static void notifyPathChanged(String path) {
    }

    public static int getDefaultCount() {
        return 0;
    }

    public static void refreshMedia(Context context, List list) {
        FaceScanManager.requestFaceScan(context, null);
    }

    public static boolean canShowEntity(ImageEntity imageEntity, int i) {
        return false;
    }

    public static void onRenamed(String oldPath, String newPath) {
    }


}
