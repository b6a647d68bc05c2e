package imagejob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.gallery.ImageUriHelper;

/**
 * Writes a bitmap to a JPEG file and hands it on: in share mode to the system share sheet (from
 * the app's cache), in save mode to the Pictures folder.
 */
public class BitmapJob {

    /** Saves the picture in the Pictures folder. */
    public static final int MODE_SAVE = 0;
    /** Shares the picture with another app. */
    public static final int MODE_SHARE = 1;

    private final Context context;
    private int mode = MODE_SAVE;

    public BitmapJob(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Writes bitmap as name.jpg and shares or saves it. Runs on the caller's (background) thread.
     */
    public void submit(String name, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }
        String fileName = name.toLowerCase(java.util.Locale.ROOT).endsWith(".jpg") ? name : name + ".jpg";
        File dir = mode == MODE_SHARE
                ? new File(context.getCacheDir(), "share")
                : android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (mode == MODE_SHARE) {
            Uri uri = ImageUriHelper.getFileUri(context, file.getAbsolutePath());
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(send, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else {
            ImageUriHelper.insertImageUri(context, file.getAbsolutePath());
        }
    }
}
