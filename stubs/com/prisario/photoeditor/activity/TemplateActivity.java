/* Stand-in for the photo-editor module's template screen: it only shows the pictures it was handed. */
package com.prisario.photoeditor.activity;

import android.app.Activity;

import com.prisario.photoeditor.manager.params.BaseParams;
import com.prisario.photoeditor.manager.params.PosterParams;

import java.util.List;

/**
 * Template editor (pictures placed in a template (also the poster editor)). The stand-in shows the pictures it was handed.
 */
public class TemplateActivity extends EditorPreviewActivity {

    public static void open(Activity activity, List<String> paths, String outputDir, int requestCode) {
        open(activity, new PosterParams().setPicturePaths(paths).setOutputDir(outputDir), requestCode);
    }

    public static void open(Activity activity, BaseParams<?> params, int requestCode) {
        EditorPreviewActivity.open(activity, TemplateActivity.class, params, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return "Template";
    }
}
