package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.album.ToolSettings;
import app.gallery.AppSettings;
import app.gallery.PrivacyState;
import app.model.MainThreadEventBus;

import executor.AppExecutors;
import opqueue.OperationQueue;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device as the app finds it: the media provider stand-in registered, media access granted and
 * pictures in external storage; and the launch of an activity the way Android hands it over.
 */
public final class GalleryTestEnv {
    public static final long DAY = 24L * 60 * 60 * 1000;

    private GalleryTestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * External storage listed as the user's external dir (Robolectric lists none, and
     * Environment.isExternalStorageManager reads it), and the media provider stand-in registered.
     * With allFilesAccess false, all-files access is refused.
     */
    public static void device(boolean allFilesAccess) {
        drain();
        // Each test is a fresh install: the settings singleton reads this application's preferences.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(ToolSettings.class, "instance", null);
        newProcess();
        // Screens of an earlier test stay registered on the bus singleton: forget them.
        ((java.util.Collection<?>) ReflectionHelpers.getField(MainThreadEventBus.getInstance(), "subscribers")).clear();
        // The clock starts again with each test; a tap time kept from another test would read as
        // a double tap.
        ReflectionHelpers.setStaticField(PrivacyState.class, "lastClickTime", -1000L);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app().getPackageName(), allFilesAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
    }

    /**
     * The loads that were started finish, and what they posted to the main thread is dropped: it
     * belongs to screens that are gone.
     */
    static void drain() {
        // The file tasks queued so far end first: their one worker runs them in order.
        java.util.concurrent.CountDownLatch fileTasks = new java.util.concurrent.CountDownLatch(1);
        OperationQueue.getInstance().execute(fileTasks::countDown);
        try {
            fileTasks.await(40, java.util.concurrent.TimeUnit.SECONDS);
            for (int i = 0; i < 800 && !loadsDone(); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ReflectionHelpers.callInstanceMethod(shadowOf(Looper.getMainLooper()), "resetLooperToInitialState");
    }

    /**
     * Base of the tests that run the app: when a test ends, its loads finish and their results are
     * dropped, so that none of them runs in the next test's set-up.
     */
    public abstract static class AppTest {
        @org.junit.After
        public void finishLoads() {
            drain();
        }
    }

    /** The app's next start is in a new process: its one-time start-up runs again. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(com.prisario.base.activity.BActivity.class, "sApplicationInitialized", false);
        ReflectionHelpers.setStaticField(startup.AppStartup.class, "initialized", false);
        app.gallery.AppConfig.currentDateView = app.gallery.AppConfig.DATE_VIEW_TYPE_DAY;
    }

    public static void grantMediaAccess() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.CAMERA);
    }

    /** A JPEG of one colour in external storage under folder, last modified daysAgo days ago. */
    public static File picture(String folder, String name, int color, int daysAgo) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(System.currentTimeMillis() - daysAgo * DAY);
        return file;
    }

    /** Five pictures in three folders, taken on three different days. */
    public static List<File> somePictures() throws IOException {
        List<File> files = new ArrayList<>();
        files.add(picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0));
        files.add(picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 0));
        files.add(picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 40));
        files.add(picture("Pictures/Holiday", "hills.jpg", Color.YELLOW, 40));
        files.add(picture("Download", "saved.jpg", Color.MAGENTA, 400));
        return files;
    }

    /** No task runs or waits on the app's executors. */
    static boolean loadsDone() {
        for (String name : new String[]{"BACKGROUND", "SERIAL", "DISK_IO", "ROTATE"}) {
            java.util.concurrent.ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(AppExecutors.class, name);
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper while the app's background loads finish, until done holds (10 s at
     * most).
     */
    public static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(100);
        }
        return done.getAsBoolean();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the manifest's launcher activity and follows the screens it hands over to. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(intent);
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = start(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(3000);
        return activity;
    }

    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The shown view of the activity's windows (popups included) whose text is text. */
    public static View findText(Activity activity, String text) {
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = findText(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findText(View view, String text) {
        return find(view, v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view of the tree, depth first, that passes test. */
    public static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the screen shows. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
