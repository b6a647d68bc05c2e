/* Stand-in for the photo-editor module's share hand-off. */
package com.prisario.photoeditor.manager.listener;

import android.app.Activity;

/**
 * Shares a picture the editor has saved, through the host app.
 */
public interface GoShareDelegate {
    void onGoShare(Activity activity, String path);
}
