/* Stand-in for the photo-editor module's single-picture editor: it only shows the picture it was handed. */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Single-picture editor. The stand-in shows the picture it was handed.
 */
public class PhotoEditorActivity extends EditorPreviewActivity {

    public static void open(Activity activity, EditorParams params, int requestCode) {
        EditorPreviewActivity.open(activity, PhotoEditorActivity.class, params, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return "Editor";
    }
}
