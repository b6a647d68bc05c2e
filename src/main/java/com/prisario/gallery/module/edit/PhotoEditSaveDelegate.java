package com.prisario.gallery.module.edit;

import android.app.Activity;
import android.media.MediaScannerConnection;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.listener.GoShareDelegate;
import com.prisario.photoeditor.manager.listener.PhotoSaveListener;

import app.gallery.ImageOperations;
import data.MediaRefresher;
import rotation.RotateHelper;

/**
 * Brings a picture saved by the photo editor into the gallery, and shares it when the editor asks.
 * One instance serves one edit of the picture at {@code originalPath}.
 */
public class PhotoEditSaveDelegate implements PhotoSaveListener, GoShareDelegate {
    private final String originalPath;

    public PhotoEditSaveDelegate(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * The saved file is indexed, then the library reloads (and the screens with it). When the
     * editor wrote over the original, the cached thumbnails of that path are dropped too.
     */
    @Override
    public void onPhotoSaved(Activity activity, String path) {
        if (path == null) {
            return;
        }
        if (path.equals(originalPath)) {
            RotateHelper.invalidatePath(path);
        }
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> MediaRefresher.getInstance().refresh());
    }

    /** Shares the saved picture like any photo of the gallery. */
    @Override
    public void onGoShare(Activity activity, String path) {
        ImageEntity image = new ImageEntity();
        image.setPath(path);
        ImageOperations.shareImage(activity, image);
    }
}
