/* Stand-in for the photo-editor module's poster launcher: the poster screen only shows the pictures it was handed. */
package app.editor;

import android.app.Activity;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.manager.params.PosterParams;

/**
 * Opens the poster editor (a template filled with pictures).
 */
public class PhotoEditorLauncher {

    private PhotoEditorLauncher() {
    }

    public static void startPoster(Activity activity, int requestCode, PosterParams params) {
        TemplateActivity.open(activity, params, requestCode);
    }
}
