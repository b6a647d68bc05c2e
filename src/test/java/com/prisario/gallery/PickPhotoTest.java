/*
 * Robolectric tests of PickPhotoActivity as the target of another app's picture request. ask()
 * resolves an implicit image intent through the package manager, which proves the manifest routes
 * it to the picker, then launches it. Tests tap picture cells with touch events and read the
 * returned Uri's file path from MediaStore through pathOf(). An album pick goes through
 * PickImageActivity, started for a result, whose result the test hands back to the picker by hand.
 * Without media access the picker asks for it, and a refusal is followed through to the app's
 * settings screen.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.activity.PickPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import widget.CheckableImageView;

/**
 * Another app asks for a picture: the picker's two tabs, the picture's Uri handed back, and
 * backing out with nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class PickPhotoTest extends GalleryTestEnv.AppTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.somePictures();
    }

    @Test
    public void picturesTabHandsBackTheTappedPicture() throws Exception {
        GalleryTestEnv.grantMediaAccess();
        Activity picker = ask(Intent.ACTION_GET_CONTENT);
        List<String> texts = GalleryTestEnv.visibleTexts(picker.getWindow().getDecorView());
        // The window's visible texts must include the title and both tab names.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Choose a picture", "Pictures", "Albums")));

        // The newest day comes first: its first picture is one of the camera's.
        tap(firstPicture(grid(picker, "SetCoverAdapter")));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result Uri is resolved to a file path, which must lie under DCIM/Camera with the
        // IMG_ prefix.
        assertTrue(pathOf(shadowOf(picker).getResultIntent().getData()).contains("/DCIM/Camera/IMG_"));
    }

    @Test
    public void albumsTabOpensTheAlbumAndHandsBackItsPicture() throws Exception {
        GalleryTestEnv.grantMediaAccess();
        // Videos beside the pictures and in a folder of their own: a picture request offers none.
        for (String video : new String[]{"Pictures/Holiday/walk.mp4", "Movies/Clips/clip.mp4"}) {
            java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), video);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[4096]);
        }
        Activity picker = ask(Intent.ACTION_PICK);
        withText(picker.getWindow().getDecorView(), "Albums").performClick();
        GalleryTestEnv.idle(300);
        // After the tab click the picker's ViewPager sits on page 1, the Albums page.
        assertEquals(1, ((ViewPager) find(picker.getWindow().getDecorView(), v -> v instanceof ViewPager)).getCurrentItem());
        RecyclerView albums = grid(picker, "PickGroupAdapter");
        // The Clips folder, which holds a video only, has no album row.
        assertNull(withText(albums, "Clips"));
        View holiday = withText(albums, "Holiday");
        // Climbs from the "Holiday" label to the list's direct child, the whole album row, which
        // takes the click.
        while (holiday.getParent() != albums) {
            holiday = (View) holiday.getParent();
        }
        holiday.performClick();

        // The album opens PickImageActivity for a result; GalleryTestEnv.start launches that
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity album = GalleryTestEnv.start(asked.intent);
        // The Holiday grid must hold exactly two items with walk.mp4 beside its pictures.
        assertEquals(2, grid(album, "SetCoverAdapter").getAdapter().getItemCount());
        tap(firstPicture(grid(album, "SetCoverAdapter")));
        assertTrue(album.isFinishing());

        // The album's result code and intent are passed back to the picker by hand, since the
        // shadow does not deliver them itself.
        shadowOf(picker).receiveResult(asked.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri uri = shadowOf(picker).getResultIntent().getData();
        // The picker hands back the very Uri the album returned.
        assertEquals(shadowOf(album).getResultIntent().getData(), uri);
        assertTrue(pathOf(uri).contains("/Pictures/Holiday/"));
    }

    @Test
    public void backingOutReturnsNothing() throws Exception {
        GalleryTestEnv.grantMediaAccess();
        Activity picker = ask(Intent.ACTION_GET_CONTENT);
        // Backing out of an album leaves the picker open.
        View album = grid(picker, "PickGroupAdapter").getChildAt(0);
        album.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());

        // Back with nothing picked finishes with RESULT_CANCELED and no result intent.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void withoutMediaAccessItAsksAndClosesWhenStillRefused() throws Exception {
        // No grantMediaAccess here, so the picker requests permissions at start; READ_MEDIA_IMAGES
        // must be among them.
        Activity picker = ask(Intent.ACTION_GET_CONTENT);
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_IMAGES));

        // Refused: the dialog leads to the app's settings; back from there still without access,
        // the picker closes with nothing.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        picker.onRequestPermissionsResult(2000, asked, refused);
        GalleryTestEnv.idle(500);
        GalleryTestEnv.findText(picker, "Settings").performClick();
        GalleryTestEnv.idle(300);
        ShadowActivity.IntentForResult settings = shadowOf(picker).getNextStartedActivityForResult();
        // Skips any other for-result starts until the app-details settings intent.
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            settings = shadowOf(picker).getNextStartedActivityForResult();
        }
        assertEquals(2000, settings.requestCode);
        assertFalse(picker.isFinishing());
        // Returning from settings still without access closes the picker, with no result intent.
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());
    }

    /** The asking app's intent, resolved the way Android resolves it. */
    private static Activity ask(String action) throws Exception {
        // setPackage limits resolution to this app's activities, so resolveActivity must pick
        // PickPhotoActivity for the image type.
        Intent intent = new Intent(action).setType("image/*").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(GalleryTestEnv.app().getPackageName());
        ResolveInfo info = GalleryTestEnv.app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PickPhotoActivity.class.getName(), info.activityInfo.name);
        // The resolved class is then set explicitly, since GalleryTestEnv.start launches the
        // intent as given.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = GalleryTestEnv.start(intent);
        // Three rounds of 300 ms sleep and 500 ms idle let the picker load its pictures before the
        // caller looks.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            GalleryTestEnv.idle(500);
        }
        return activity;
    }

    private static String pathOf(Uri uri) {
        // Queries the DATA column of the returned Uri; moveToFirst is asserted so a Uri with no
        // row fails here.
        try (Cursor cursor = GalleryTestEnv.app().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static RecyclerView grid(Activity activity, String adapter) {
        // Finds the RecyclerView by its adapter's simple class name, so a list without an adapter
        // is skipped.
        return (RecyclerView) find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && ((RecyclerView) v).getAdapter() != null
                && ((RecyclerView) v).getAdapter().getClass().getSimpleName().equals(adapter));
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View firstPicture(RecyclerView grid) {
        // The first CheckableImageView found is the picture cell that is tapped.
        return find(grid, v -> v instanceof CheckableImageView);
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        return GalleryTestEnv.find(view, test);
    }

    /** A finger's tap: the picture cells answer touches, not clicks. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Touches the centre of the cell, with down and up 50 ms apart, then idles 300 ms.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        GalleryTestEnv.idle(300);
    }
}
