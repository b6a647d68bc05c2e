/* Stand-in for the photo-editor module's launcher: the editor only shows the picture it was handed. */
package editor;

import android.app.Activity;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Opens the single-picture editor.
 */
public class EditorLauncher {

    private EditorLauncher() {
    }

    public static void open(Activity activity, int requestCode, EditorParams params) {
        PhotoEditorActivity.open(activity, params, requestCode);
    }
}
