/* Stand-in for the photo-editor module's freestyle screen: it only shows the pictures it was handed. */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.BaseParams;
import com.prisario.photoeditor.manager.params.PosterParams;

import java.util.List;

/**
 * Freestyle editor (pictures placed freely on a background). The stand-in shows the pictures it was handed.
 */
public class FreestyleActivity extends EditorPreviewActivity {

    public static void open(Activity activity, List<String> paths, String outputDir, int requestCode) {
        open(activity, new PosterParams().setPicturePaths(paths).setOutputDir(outputDir), requestCode);
    }

    public static void open(Activity activity, BaseParams<?> params, int requestCode) {
        EditorPreviewActivity.open(activity, FreestyleActivity.class, params, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return "Freestyle";
    }
}
