package com.prisario.gallery;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as Android does, with media access granted and a
 * few pictures in storage, and saves a screenshot of the screen it shows to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity activity = GalleryTestEnv.launch();
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            GalleryTestEnv.screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + ", screenshot: " + file);
        System.out.println("Texts: " + GalleryTestEnv.visibleTexts(activity.getWindow().getDecorView()));
    }
}
