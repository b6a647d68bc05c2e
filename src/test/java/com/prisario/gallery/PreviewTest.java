/*
 * Robolectric tests of the full-screen preview, the previewLayout of BasePreviewActivity, opened
 * from the photo timeline, and of the screens its actions open. Its package-private static helpers
 * do the shared work: pictures() writes three pictures; launchPreview() waits for the timeline,
 * taps its first shown CheckableImageView and gives the window focus; press(), click() and menu()
 * click with idling around each so the double-tap guards let every click through; waitFor() polls
 * for background results. forgetEarlierTests() resets static state before each test. Checks read
 * files, EXIF tags, DataManager records, started intents and pixels of a screenshot.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.base.BasePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.gallery.AppSettings;
import app.gallery.db.DataManager;
import widget.CheckableImageView;

/**
 * The full-screen preview opened from the photo timeline, and its actions. The shadows stand in
 * for the wallpaper and print services; PreviewTest, ViewIntentTest and DetailTest name the same
 * ones, so that they run in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = {PreviewTest.Wallpapers.class, ViewIntentTest.Printer.class})
public class PreviewTest extends GalleryTestEnv.AppTest {

    @org.junit.Before
    public void setUp() throws Exception {
        // Runs before every test so no static state of an earlier test leaks into this one.
        forgetEarlierTests();
    }

    /**
     * Static state that outlives a test: FileProvider keeps the roots it read (each test has its
     * own external storage folder), and the click guards keep the time of the last tap (each test
     * restarts the clock); the player of an earlier test is let go.
     */
    static void forgetEarlierTests() throws Exception {
        // Detaches the PlayerController singleton's current player.
        player.PlayerController.getInstance().detach(player.PlayerController.getInstance().getPlayer());
        // The first file decode sets up the native graphics' class references; done here on the
        // main thread, as a decode on a background thread first can abort the JVM.
        File probe = GalleryTestEnv.picture("Download", "probe.jpg", Color.BLACK, 0);
        android.graphics.BitmapFactory.decodeFile(probe.getPath());
        probe.delete();
        // FileProvider's private static sCache is reached by reflection and cleared, so its roots
        // are read again with this test's storage folder.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        for (Class<?> type : new Class<?>[]{app.gallery.PrivacyState.class,
                com.prisario.gallery.module.preview.PreviewLayout.class,
                com.prisario.gallery.activity.PhotoPreviewIntentActivity.class}) {
            // getDeclaredField throws if a listed class has no lastClickTime field, which fails
            // setup before any test runs.
            java.lang.reflect.Field last = type.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        }
    }

    static File ext(String path) {
        // Paths are resolved under this test's external storage directory.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Three pictures, newest first: Camera/a.jpg, Camera/b.jpg, Holiday/c.jpg. */
    static void pictures(boolean allFilesAccess) throws Exception {
        GalleryTestEnv.device(allFilesAccess);
        GalleryTestEnv.grantMediaAccess();
        // The last argument grows from 1 to 3, so a.jpg is newest and is the first picture of the
        // timeline.
        GalleryTestEnv.picture("DCIM/Camera", "a.jpg", Color.RED, 1);
        GalleryTestEnv.picture("DCIM/Camera", "b.jpg", Color.GREEN, 2);
        GalleryTestEnv.picture("Pictures/Holiday", "c.jpg", Color.BLUE, 3);
    }

    /** Launches the app and taps the newest picture of the timeline, with the window focused. */
    static BasePreviewActivity openPreview(boolean allFilesAccess) throws Exception {
        pictures(allFilesAccess);
        return launchPreview();
    }

    static BasePreviewActivity launchPreview() throws Exception {
        Activity activity = GalleryTestEnv.launch();
        // Waits for a shown picture cell, since the timeline fills in the background.
        waitFor(() -> find(activity.getWindow().getDecorView(), CheckableImageView.class) != null);
        tap(find(activity.getWindow().getDecorView(), CheckableImageView.class));
        GalleryTestEnv.idle(1000);
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        GalleryTestEnv.idle(500);
        return (BasePreviewActivity) activity;
    }

    static View find(View view, Class<?> type) {
        // Only shown views count, so hidden copies of a type in other pages are skipped.
        return GalleryTestEnv.find(view, v -> type.isInstance(v) && v.isShown());
    }

    static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        // Touches at (5, 5) px near the top-left corner, a point inside even small views; unlike
        // press() no idling follows.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Clicks as a user would: taps less than 500 ms apart count as one (PrivacyState). */
    static void press(View view) {
        // Idling 600 ms first puts the click past the 500 ms guard; the 500 ms after lets its work
        // run.
        GalleryTestEnv.idle(600);
        view.performClick();
        GalleryTestEnv.idle(500);
    }

    static View view(Activity activity, String id) {
        // Looks views up by resource name through getIdentifier.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    static String shownName(Activity activity) {
        return ((TextView) view(activity, "preview_filename")).getText().toString();
    }

    /** Clicks the row that shows a text in the windows on screen (popups and dialogs included). */
    static void click(Activity activity, String text) {
        View view = GalleryTestEnv.findText(activity, text);
        assertNotNull(text, view);
        // Climbs to the nearest ancestor with click listeners, since labels in popups and dialogs
        // often sit inside the clickable row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
    }

    static void menu(Activity activity, String item) {
        // Opens the preview's more menu, then clicks its row by text.
        press(view(activity, "preview_more"));
        click(activity, item);
    }

    /** Waits for work done on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep and 100 ms idle, about 5 s of wall time and 10 s of
        // looper time; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            GalleryTestEnv.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Intent next(Activity activity) {
        // Takes the next started intent off the shadow's queue, so two calls return two different
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void swipeShowsNextPictureAndTapTogglesBars() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        assertEquals(View.VISIBLE, activity.previewLayout.getVisibility());
        assertEquals("a.jpg", shownName(activity));

        ViewPager2 pager = (ViewPager2) view(activity, "preview_vpager");
        pager.beginFakeDrag();
        // Ten drags of -60 px move 600 px left, most of the 720 px wide pager (360 dp at 2 px per
        // dp), so it settles on the next page.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-60);
        }
        pager.endFakeDrag();
        GalleryTestEnv.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", shownName(activity));

        com.prisario.gallery.view.subscaleview.ScaleImageView picture = (com.prisario.gallery.view.subscaleview.ScaleImageView)
                find(pager, com.prisario.gallery.view.subscaleview.ScaleImageView.class);
        // The picture is zoomed to 2x first, so the taps below toggle the bars while zoomed.
        picture.setScale(2f);
        assertEquals(2f, picture.getScale(), 0.01f);
        press(picture);
        // The first press hides preview_info and the second shows it again.
        assertEquals(View.GONE, view(activity, "preview_info").getVisibility());
        press(picture);
        assertEquals(View.VISIBLE, view(activity, "preview_info").getVisibility());

        press(view(activity, "preview_back"));
        GalleryTestEnv.idle(1000);
        // Back closes the preview layout while the activity stays open.
        assertEquals(View.GONE, activity.previewLayout.getVisibility());
    }

    @Test
    public void favouriteMarksPicture() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        press(view(activity, "preview_button_item_favourite_container"));
        assertTrue(view(activity, "preview_button_item_favourite").isSelected());
        // The favourite flag is written in the background, so the DataManager record is polled.
        waitFor(() -> DataManager.getInstance().findImageByPath(ext("DCIM/Camera/a.jpg").getPath()).isFavorite());
    }

    @Test
    public void rotateTurnsFileOncePerTap() throws Exception {
        // Starts with all-files access; d.jpg and e.jpg are older, so the pager has five pages, a
        // to e.
        pictures(true);
        GalleryTestEnv.picture("Pictures/Holiday", "d.jpg", Color.YELLOW, 4);
        GalleryTestEnv.picture("Pictures/Holiday", "e.jpg", Color.CYAN, 5);
        // A camera photo saved turned a quarter (EXIF), its left half red.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(photo);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 32, 48);
        canvas.drawColor(Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(ext("DCIM/Camera/a.jpg"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The EXIF tag then says the photo must be turned 90 degrees to be shown upright.
        ExifInterface exif = new ExifInterface(ext("DCIM/Camera/a.jpg").getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        BasePreviewActivity activity = launchPreview();
        // shownTurn returns 90 when the red half is found above the centre, where a clockwise
        // quarter turn puts the left side.
        waitFor(() -> shownTurn(activity) == 90);
        View rotate = view(activity, "preview_button_item_rotate_image");
        // The file's tag is checked after leaving the preview; one tap adds 90 degrees, so
        // ROTATE_90 becomes ROTATE_180.
        press(rotate);
        press(view(activity, "preview_back"));
        waitFor(() -> orientation("DCIM/Camera/a.jpg") == ExifInterface.ORIENTATION_ROTATE_180);

        // Opened again, it shows as turned; each tap counts once, also with the page bound again
        // after other pictures were looked at between the taps.
        tap(find(activity.getWindow().getDecorView(), CheckableImageView.class));
        waitFor(() -> shownTurn(activity) == 180);
        // Second tap: 180 becomes 270. Pages 2, 4 and 0 are then visited so page 0 is bound again
        // before the third tap.
        pressRotate(rotate);
        ViewPager2 pager = (ViewPager2) view(activity, "preview_vpager");
        for (int page : new int[]{2, 4, 0}) {
            pager.setCurrentItem(page, false);
            GalleryTestEnv.idle(300);
        }
        pressRotate(rotate);
        press(view(activity, "preview_back"));
        // Third tap: 270 plus 90 makes a full turn, so the tag is back to NORMAL, which shows each
        // tap counted exactly once.
        waitFor(() -> orientation("DCIM/Camera/a.jpg") == ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * A tap on rotate a while after the last one: the button's double-tap guard reads the wall
     * clock, which idling does not move, so the guard forgets the last tap.
     */
    static void pressRotate(View rotate) {
        // Clears the static lastClickTime of PreviewLayout through ReflectionHelpers before the
        // press.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.prisario.gallery.module.preview.PreviewLayout.class, "lastClickTime", 0L);
        press(rotate);
    }

    /** The quarter turn the shown picture has: where its left half (red) is on the screen. */
    /** A mirrored camera photo stays mirrored when turned. */
    @Test
    public void rotateKeepsAMirroredPhotoMirrored() throws Exception {
        pictures(true);
        ExifInterface exif = new ExifInterface(ext("DCIM/Camera/a.jpg").getPath());
        // A horizontal mirror plus a clockwise quarter turn is the EXIF orientation TRANSVERSE,
        // which the file must carry after one rotate tap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        exif.saveAttributes();
        BasePreviewActivity activity = launchPreview();
        press(view(activity, "preview_button_item_rotate_image"));
        press(view(activity, "preview_back"));
        waitFor(() -> orientation("DCIM/Camera/a.jpg") == ExifInterface.ORIENTATION_TRANSVERSE);
    }

    static int shownTurn(Activity activity) {
        android.graphics.Bitmap screen = GalleryTestEnv.screenshot(activity);
        // Samples four points around the screen's centre: on a 720 px wide screenshot d is 144,
        // giving left, top, right and bottom points 144 px away.
        int x = screen.getWidth() / 2;
        int y = screen.getHeight() / 2;
        int d = screen.getWidth() / 5;
        int[][] sides = {{x - d, y}, {x, y - d}, {x + d, y}, {x, y + d}};
        for (int i = 0; i < sides.length; i++) {
            int pixel = screen.getPixel(sides[i][0], sides[i][1]);
            // The first point that is strongly red (red above 200, blue below 60) gives the turn:
            // left 0, top 90, right 180, bottom 270.
            if (Color.red(pixel) > 200 && Color.blue(pixel) < 60) {
                return i * 90;
            }
        }
        // No red point, as before the picture is drawn, gives -1, so waitFor keeps polling.
        return -1;
    }

    static int orientation(String path) {
        try {
            // A missing tag reads as 0, and a file that cannot be read gives -1, so callers
            // waiting on a tag keep polling.
            return new ExifInterface(ext(path).getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void deleteRemovesPictureAndShowsNext() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        // No confirmation is clicked: the file must disappear, after which the preview shows b.jpg
        // and keeps two of the three entries.
        press(view(activity, "preview_button_item_delete"));
        waitFor(() -> !ext("DCIM/Camera/a.jpg").exists());
        waitFor(() -> "b.jpg".equals(shownName(activity)));
        assertEquals(2, activity.previewLayout.getEntities().size());
    }

    @Test
    public void renameRenamesFile() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        menu(activity, "Rename");
        EditText input = (EditText) find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The name field offers the base name without extension, and the new name keeps the .jpg
        // extension.
        assertEquals("a", input.getText().toString());
        input.setText("sunset");
        click(activity, "OK");
        waitFor(() -> ext("DCIM/Camera/sunset.jpg").exists());
        assertFalse(ext("DCIM/Camera/a.jpg").exists());
        waitFor(() -> "sunset.jpg".equals(shownName(activity)));
    }

    @Test
    public void copyAndMoveOpenTheAlbumChooser() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        menu(activity, "Copy to album");
        Intent copy = next(activity);
        assertEquals(MoveToAlbumActivity.class.getName(), copy.getComponent().getClassName());
        // Copy sets "is_copy" to true and move to false; each read's default is the opposite
        // value, so a missing extra fails.
        assertTrue(copy.getBooleanExtra("is_copy", false));
        menu(activity, "Move to album");
        assertFalse(next(activity).getBooleanExtra("is_copy", true));
    }

    @Test
    public void shareSendsPictureToChosenApp() throws Exception {
        pictures(false);
        // The target is registered before the preview opens so the share sheet lists it.
        ComponentName target = shareTarget("com.example.chat", "Chat");
        BasePreviewActivity activity = openPreview(false);
        press(view(activity, "preview_button_item_share"));
        waitFor(() -> GalleryTestEnv.findText(activity, "Chat") != null);
        click(activity, "Chat");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sent = next(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream Uri must resolve, through the content resolver's _data column, to
        // a.jpg's path.
        try (android.database.Cursor row = activity.getContentResolver().query(stream, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(ext("DCIM/Camera/a.jpg").getPath(), row.getString(0));
        }
        waitFor(() -> !DataManager.getInstance().getShareAppRecords().isEmpty());
        // Sharing records the chosen app's package as the first share record.
        assertEquals("com.example.chat", DataManager.getInstance().getShareAppRecords().get(0).getPackageName());
    }

    /** An app of the device that receives shared pictures. */
    static ComponentName shareTarget(String packageName, String label) throws Exception {
        ComponentName target = new ComponentName(packageName, packageName + ".ShareActivity");
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = packageName;
        info.name = target.getClassName();
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(GalleryTestEnv.app().getPackageManager()).addOrUpdateActivity(info);
        shadowOf(GalleryTestEnv.app().getPackageManager()).addIntentFilterForActivity(target, filter);
        return target;
    }

    @Test
    public void shareSheetRanksAppsByUseAndMoreListsThemAll() throws Exception {
        pictures(false);
        // Eleven apps, App 0 to App 10, more than fit on the sheet.
        for (int i = 0; i <= 10; i++) {
            shareTarget("com.example.app" + i, "App " + i);
        }
        com.prisario.gallery.entity.ShareApp used = new com.prisario.gallery.entity.ShareApp();
        used.setPackageName("com.example.app7");
        // One recorded use of app7 before launch, so it ranks first.
        DataManager.getInstance().recordShareUsage(used);
        BasePreviewActivity activity = launchPreview();
        press(view(activity, "preview_button_item_share"));
        // Ten slots: the app shared with before comes first, the tenth opens all the apps.
        waitFor(() -> GalleryTestEnv.visibleTexts(windowView("share_apps")).size() == 10);
        java.util.List<String> texts = GalleryTestEnv.visibleTexts(windowView("share_apps"));
        assertEquals("App 7", texts.get(0));
        assertEquals("More", texts.get(9));
        click(activity, "More");
        waitFor(() -> GalleryTestEnv.findText(activity, "App 10") != null);
    }

    @Test
    public void menuShareNamesItsCollageAndStitchChoices() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        press(view(activity, "preview_more"));
        View share = GalleryTestEnv.findText(shadowOf(GalleryTestEnv.app()).getLatestPopupWindow().getContentView(), "Share");
        // Climbs from the "Share" label of the popup to the row with click listeners.
        while (!share.hasOnClickListeners()) {
            share = (View) share.getParent();
        }
        press(share);
        // The dialog's visible texts must be exactly this explanation and the two choices, in this
        // order.
        assertEquals(java.util.List.of("Share the pictures as one: a collage of up to 9, or up to 18 stitched into one long picture.",
                "Stitch", "Collage"), GalleryTestEnv.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        click(activity, "Stitch");
        // The started intent is launched to read the title of the stitch chooser.
        assertEquals("Choose pictures to stitch", GalleryTestEnv.start(next(activity)).getTitle().toString());
    }

    @Test
    public void wallpaperIsSetForHomeScreen() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        menu(activity, "Set as wallpaper");
        assertNotNull(GalleryTestEnv.findText(activity, "Set with another app"));
        // "Home screen" starts SetWallpaperActivity; its save button calls setBitmap, which the
        // Wallpapers shadow records.
        click(activity, "Home screen");
        Intent intent = next(activity);
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        Activity wallpaper = GalleryTestEnv.start(intent);
        press(view(wallpaper, "set_wallpaper_save"));
        waitFor(wallpaper::isFinishing);
        assertEquals(WallpaperManager.FLAG_SYSTEM, Wallpapers.which);
        assertTrue(Wallpapers.width > 0);
    }

    /**
     * Robolectric's own WallpaperManager shadow does not load on SDK 35 (it needs a class of a
     * later SDK); this one records the wallpaper that is set.
     */
    @org.robolectric.annotation.Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static fields hold the flags and bitmap width of the last setBitmap call; they are not
         * reset between tests.
         */
        static int which;
        static int width;

        @org.robolectric.annotation.Implementation
        protected static WallpaperManager getInstance(android.content.Context context) {
            // newInstanceOf builds a WallpaperManager without running its real constructor.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @org.robolectric.annotation.Implementation
        protected int setBitmap(android.graphics.Bitmap bitmap, android.graphics.Rect crop, boolean backup, int flags) {
            // Records the call and returns 1 as the new wallpaper's id.
            which = flags;
            width = bitmap.getWidth();
            return 1;
        }
    }

    @Test
    public void openWithHandsPictureToOtherApps() throws Exception {
        BasePreviewActivity activity = openPreview(false);
        menu(activity, "Open with");
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent as EXTRA_INTENT, whose data must end with a.jpg.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("a.jpg"));
    }

    @Test
    public void slideshowUsesTheIntervalOrderAndTransitionSetInSettings() throws Exception {
        pictures(false);
        Activity settings = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(),
                com.prisario.gallery.activity.SettingActivity.class));
        click(settings, "Slideshow interval");
        // Each setting opens a dialog whose item is chosen and then confirmed with dialog_ok.
        press(windowView("slide_time_item_3"));
        press(windowView("dialog_ok"));
        click(settings, "Slideshow order");
        press(windowView("slide_mode_item_2"));
        press(windowView("dialog_ok"));
        click(settings, "Slideshow transition");
        press(windowView("slide_anim_item_2"));
        press(windowView("dialog_ok"));
        // The chosen items are stored as an interval of 3, loop order and the slide transition.
        assertEquals(3, AppSettings.getInstance().getSlideTime());
        assertEquals(slide.SlideOptions.MODE_LOOP, AppSettings.getInstance().getSlideMode());
        assertEquals(slide.SlideOptions.ANIMATION_SLIDE, AppSettings.getInstance().getSlideAnimType());

        BasePreviewActivity activity = launchPreview();
        menu(activity, "Start slideshow");
        assertEquals(View.VISIBLE, view(activity, "slide_touch_layout").getVisibility());
        // 3 s per picture, starting over after the last: a, b, c, a, b.
        GalleryTestEnv.idle(12100);
        // onBackKey is called directly on the preview layout to end the slideshow.
        activity.previewLayout.onBackKey();
        GalleryTestEnv.idle(500);
        assertEquals(View.GONE, view(activity, "slide_touch_layout").getVisibility());
        assertEquals("b.jpg", shownName(activity));
    }

    @Test
    public void slideshowSkipsWhatTheSettingsExclude() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        // Only a 4096-byte video is on storage, no pictures.
        File video = ext("DCIM/Camera/clip.mp4");
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        Activity settings = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(),
                com.prisario.gallery.activity.SettingActivity.class));
        // Clicks both skip rows in settings before the main screen opens.
        click(settings, "Skip GIFs in slideshows");
        click(settings, "Skip videos in slideshows");

        // A video only: nothing is left to show.
        BasePreviewActivity main = (BasePreviewActivity) GalleryTestEnv.launch();
        waitFor(() -> find(main.getWindow().getDecorView(), CheckableImageView.class) != null);
        press(view(main, "main_more"));
        click(main, "Slideshow");
        // With videos skipped nothing is left, so a toast says so and the preview stays hidden.
        assertEquals("There are no pictures for a slideshow", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.previewLayout.getVisibility());

        // Photos: the slideshow plays.
        pictures(false);
        BasePreviewActivity activity = launchPreview();
        menu(activity, "Start slideshow");
        assertEquals(View.VISIBLE, view(activity, "slide_touch_layout").getVisibility());
    }

    @Test
    public void videoScreenPlaysPausesAndSeeks() throws Exception {
        pictures(false);
        // clip.mp4 is written last, beside the three pictures; the preview it opens offers
        // preview_play.
        java.nio.file.Files.write(ext("DCIM/Camera/clip.mp4").toPath(), new byte[4096]);
        BasePreviewActivity main = launchPreview();
        press(view(main, "preview_play"));
        // The player is built from the started intent; setup() runs it to resumed, and the
        // controller is kept to pause and resume it later.
        org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                org.robolectric.Robolectric.buildActivity(com.prisario.gallery.activity.VideoPlayActivity.class, next(main)).setup();
        Activity player = screen.get();
        android.widget.VideoView video = (android.widget.VideoView) view(player, "video_view");
        org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
        // Sets a 60000 ms duration and fires the prepared listener with null, as if the media were
        // ready.
        shadow.setDuration(60000);
        shadow.getOnPreparedListener().onPrepared(null);
        // A tap on the video shows the controls bar.
        tap(video);
        ViewGroup bar = (ViewGroup) view(player, "video_controls");
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The bar's play/pause button pauses and plays on.
        View playPause = bar.findViewById(view(player, "video_play").getId());
        press(playPause);
        assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        // While paused the button's description reads "Play".
        assertEquals("Play", playPause.getContentDescription());
        press(playPause);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadow.getCurrentVideoState());

        // A tap in the middle of its seek bar goes to the middle of the video, shown beside it.
        android.widget.SeekBar seekBar = bar.findViewById(view(player, "video_seek_bar").getId());
        long time = SystemClock.uptimeMillis();
        // Down and up at half the seek bar's width aim at 30000 of 60000 ms, allowed 1000 ms
        // either way, shown as "0:30".
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, 5, 0));
        assertEquals(30000, video.getCurrentPosition(), 1000);
        assertEquals("0:30", ((TextView) bar.findViewById(view(player, "video_position").getId())).getText().toString());

        // Left at its start, it plays on when the screen is back.
        video.seekTo(0);
        screen.pause();
        assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        screen.resume();
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadow.getCurrentVideoState());
        // Takes the player screen through pause, stop and destroy.
        screen.pause().stop().destroy();
    }

    /** The view with this id in the windows on screen (dialogs included). */
    static View windowView(String id) {
        int resId = GalleryTestEnv.app().getResources().getIdentifier(id, "id", GalleryTestEnv.app().getPackageName());
        View found = null;
        // Looks through every window root, dialogs and popups included; when several shown roots
        // hold the id, the last one in the list is kept.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.findViewById(resId) != null) {
                found = root.findViewById(resId);
            }
        }
        // Fails with the id as message when no shown window holds it.
        assertNotNull(id, found);
        return found;
    }
}
