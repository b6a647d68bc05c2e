/* Stand-in for the photo-editor module's screens: they only show the pictures they were handed. */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.EditorSession;
import com.prisario.photoeditor.manager.params.BaseParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Common screen of the editor stand-in: the number and paths of the pictures it was handed, then
 * each picture, one under the other. Nothing is edited or saved.
 */
public abstract class EditorPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_PICTURE_PATHS = "picture_paths";
    public static final String EXTRA_OUTPUT_DIR = "output_dir";

    private static final int MAX_SIDE = 1024;

    private final ArrayList<String> picturePaths = new ArrayList<>();
    private String outputDir;
    private TextView infoView;
    private LinearLayout pictureList;

    static Intent createIntent(Context context, Class<? extends EditorPreviewActivity> screen, List<String> paths, String outputDir) {
        Intent intent = new Intent(context, screen);
        intent.putStringArrayListExtra(EXTRA_PICTURE_PATHS, paths == null ? new ArrayList<String>() : new ArrayList<>(paths));
        intent.putExtra(EXTRA_OUTPUT_DIR, outputDir);
        return intent;
    }

    /**
     * Opens a screen for the params' pictures; the params stay in {@link EditorSession} for the
     * screen. A negative request code starts it without waiting for a result.
     */
    static void open(Activity activity, Class<? extends EditorPreviewActivity> screen, BaseParams<?> params, int requestCode) {
        EditorSession.setCurrent(params);
        Intent intent = createIntent(activity, screen, params == null ? null : params.getPicturePaths(),
                params == null ? null : params.getOutputDir());
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PICTURE_PATHS);
        if (paths != null) {
            picturePaths.addAll(paths);
        }
        outputDir = getIntent().getStringExtra(EXTRA_OUTPUT_DIR);

        ScrollView scrollView = new ScrollView(this);
        pictureList = new LinearLayout(this);
        pictureList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pictureList, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        pictureList.addView(infoView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
        showPictures();
    }

    private void showPictures() {
        StringBuilder info = new StringBuilder();
        info.append(getScreenTitle()).append(": ").append(picturePaths.size())
                .append(picturePaths.size() == 1 ? " picture" : " pictures");
        for (String path : picturePaths) {
            info.append('\n').append(path);
        }
        infoView.setText(info);
        for (String path : picturePaths) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(path);
            Bitmap bitmap = decode(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            pictureList.addView(imageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Decodes the picture at most about 1024 px on its longer side; null when it can't be read. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Name of the screen, shown before the count. */
    protected abstract String getScreenTitle();

    /** The pictures this screen was handed, in order. */
    public List<String> getPicturePaths() {
        return new ArrayList<>(picturePaths);
    }

    public String getOutputDir() {
        return outputDir;
    }

    /** Called by a bottom panel once it shows. */
    public void onBottomPanelShown() {
    }

    /** Called by a bottom panel once it hides. */
    public void onBottomPanelHidden() {
    }

    /** Called by the sticker tool panel's action button: the stand-in has nothing to apply. */
    public void onToolPanelAction() {
    }
}
