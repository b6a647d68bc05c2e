/* Stand-in for the photo-editor module's save callback. */
package com.prisario.photoeditor.manager.listener;

import android.app.Activity;

/**
 * Told when the editor has saved a picture.
 */
public interface PhotoSaveListener {
    void onPhotoSaved(Activity activity, String path);
}
