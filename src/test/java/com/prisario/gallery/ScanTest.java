/*
 * Robolectric tests for the scan screens. Each test builds pictures on external storage, runs a
 * scan activity and follows the intent it starts to the result screen, then acts through menus and
 * checks the files left on disk. pattern draws 64x64 JPEGs whose dark block and grey dot decide
 * which pictures look alike, and it dates each file by days. settle() alternates real sleeps with
 * looper idling so that work outside the main looper has time to finish. The click helper reports
 * the visible texts of every window when its label is missing.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MissingPhotoScanActivity;
import com.prisario.gallery.activity.ScanActivity;
import com.prisario.gallery.activity.ScanResultActivity;
import com.prisario.gallery.activity.SimilarPhotoActivity;
import com.prisario.gallery.activity.SimilarPhotoScanActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.gallery.db.DataManager;

/** The scans: similar photos (two screens and ScanActivity's type 0), screenshots (type 1), missing photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ScanTest extends GalleryTestEnv.AppTest {

    /** Near-duplicates are grouped with all but the newest of each preselected; the user keeps some and deletes the rest. */
    @Test
    public void similarPhotosKeepSomeDeleteRest() throws Exception {
        // The list order a1, a2, b1, b2, c, beach is the order of the flags that exist() reports.
        List<File> files = nearDuplicates();
        Activity main = GalleryTestEnv.launch();
        Activity scan = GalleryTestEnv.start(new Intent(main, SimilarPhotoScanActivity.class));
        // After the scan settles it has started the similar-photo screen and finished itself.
        settle();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SimilarPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scan.isFinishing());
        Activity result = GalleryTestEnv.start(next);
        settle();
        List<String> shown = GalleryTestEnv.visibleTexts(result.getWindow().getDecorView());
        // Two groups of two pictures, each with its older picture preselected, give "2 selected"
        // and a "Group 2" header. c and beach have no lookalike and form no group.
        assertTrue(shown.toString(), shown.contains("2 selected") && shown.contains("Group 2"));
        // The user keeps a2 too (a tap on its check), marks b2 a favourite and deletes it.
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // Position 2 is a2's cell. Tapping its check deselects it and leaves only b2 selected.
        tapCheck(grid.findViewHolderForAdapterPosition(2).itemView);
        assertNotNull(GalleryTestEnv.findText(result, "1 selected"));
        click(result, "More");
        click(result, "Add to favorites");
        // Reads the favourite flag back from DataManager, not from the screen.
        assertTrue(favourite("b2.jpg"));
        click(result, "Delete");
        // Only index 3 (b2) is gone: a1, a2, b1, c and beach still exist.
        assertEquals("[true, true, true, false, true, true]", exist(files));
    }

    /** ScanActivity's type 0 scans for similar photos and hands the groups to ScanResultActivity. */
    @Test
    public void scanType0ShowsGroupsInScanResult() throws Exception {
        List<File> files = nearDuplicates();
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        // The scan screen is started from main, so its intent is popped from main's shadow.
        ScanActivity.startScanType0(main);
        Activity scan = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of reading as type 0.
        assertEquals(0, next.getIntExtra("data_type", -1));
        Activity result = GalleryTestEnv.start(next);
        settle();
        List<String> shown = GalleryTestEnv.visibleTexts(result.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("2 selected") && shown.contains("Group 2"));
        // With one photo selected, the more menu sets it as wallpaper: the choice of screens.
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        // Deselecting a2 leaves a single selection, the state in which the more menu offers "Set
        // as wallpaper".
        tapCheck(grid.findViewHolderForAdapterPosition(2).itemView);
        assertNotNull(GalleryTestEnv.findText(result, "1 selected"));
        click(result, "More");
        click(result, "Set as wallpaper");
        android.app.Dialog screens = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(screens.isShowing());
        screens.dismiss();
        // The second tap selects a2 again, so the delete removes both a2 and b2: [true, false,
        // true, false, true, true].
        tapCheck(grid.findViewHolderForAdapterPosition(2).itemView);
        click(result, "Delete");
        assertEquals("[true, false, true, false, true, true]", exist(files));
    }

    /** Pictures that only share a flat look, but not their shade, are no lookalikes: the result is empty. */
    @Test
    public void scanWithoutLookalikesShowsEmptyResult() throws Exception {
        // Only the shared sample pictures exist here, with none of the pattern files, so the scan
        // has no pair to group.
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        ScanActivity.startScanType0(main);
        Activity scan = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        Activity result = GalleryTestEnv.start(shadowOf(scan).getNextStartedActivity());
        settle();
        assertNotNull(GalleryTestEnv.findText(result, "No results"));
        assertNotNull(GalleryTestEnv.findText(result, "No matching pictures were found"));
    }

    /** Type 1 collects the screenshots, a group per day. */
    @Test
    public void scanType1ListsScreenshots() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        // Noon on the previous day is used so that an hour earlier, 11:00, stays on the same day;
        // a base of 00:30 would push the second screenshot into the day before.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        GalleryTestEnv.picture("Pictures/Screenshots", "Screenshot_1.png", Color.CYAN, 0).setLastModified(noon.getTimeInMillis());
        GalleryTestEnv.picture("Pictures/Screenshots", "Screenshot_2.png", Color.GRAY, 0).setLastModified(noon.getTimeInMillis() - 3600_000);
        // The third screenshot gets no setLastModified. The two group headers asserted below show
        // it falls on another day.
        GalleryTestEnv.picture("Pictures/Screenshots", "Screenshot_3.png", Color.BLACK, 5);
        BaseActivity main = (BaseActivity) GalleryTestEnv.launch();
        ScanActivity.startScanType1(main);
        Activity scan = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("data_type", -1));
        Activity result = GalleryTestEnv.start(next);
        settle();
        // Two screenshots of one day (the newer kept, the other preselected) and one of another day.
        assertEquals("[1 selected, Group 1, Group 2]",
                GalleryTestEnv.visibleTexts(result.getWindow().getDecorView()).subList(1, 4).toString());
        click(result, "Delete");
        // File.list gives no fixed order, so the names are sorted before they are compared.
        assertEquals("[Screenshot_1.png, Screenshot_3.png]", sorted(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").list()));
    }

    /** With every picture indexed, the missing-photo scan finds none and says so; OK closes it. */
    @Test
    public void missingPhotosNoneFoundShowsDialog() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity main = GalleryTestEnv.launch();
        Activity scan = GalleryTestEnv.start(new Intent(main, MissingPhotoScanActivity.class));
        settle();
        assertNotNull(GalleryTestEnv.findText(scan, "No missing photos"));
        // OK on the dialog finishes the scan screen.
        click(scan, "OK");
        assertTrue(scan.isFinishing());
    }

    /**
     * Two pairs of near-duplicates (the second of each a day older), a lone picture of another
     * pattern and a plain one.
     */
    private static List<File> nearDuplicates() throws Exception {
        // kind picks the dark block, dot the size of the grey square and daysAgo the age. a1/a2
        // and b1/b2 share a block and differ only in the dot, with the second one day older. c has
        // the centre block and beach is a plain picture.
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        return Arrays.asList(pattern("DCIM/Camera", "a1.jpg", 0, 0, 1), pattern("DCIM/Camera", "a2.jpg", 0, 6, 2),
                pattern("DCIM/Camera", "b1.jpg", 1, 0, 3), pattern("Download", "b2.jpg", 1, 5, 4),
                pattern("Download", "c.jpg", 2, 0, 5), GalleryTestEnv.picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 6));
    }

    /** A picture split in a dark and a light part (by kind: left, top or a centre square), with a dot. */
    private static File pattern(String folder, String name, int kind, int dot, int daysAgo) throws Exception {
        // Folders are created on demand, so any relative path can be used.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        // The dark rectangle is (0,0,32,64), the left half, for kind 0; (0,0,64,32), the top half,
        // for kind 1; and (16,16,48,48), a centre square, for kind 2.
        canvas.drawRect(kind == 2 ? 16 : 0, kind == 2 ? 16 : 0, kind == 1 ? 64 : kind == 2 ? 48 : 32, kind == 0 ? 64 : kind == 2 ? 48 : 32, paint);
        paint.setColor(Color.GRAY);
        // A square of side dot in the bottom right corner; dot 0 gives an empty rectangle, so
        // nothing is drawn.
        canvas.drawRect(52, 52, 52 + dot, 52 + dot, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file's date sets which picture of a pair is newer, e.g. daysAgo 1 for a1 against 2
        // for a2.
        file.setLastModified(System.currentTimeMillis() - daysAgo * GalleryTestEnv.DAY);
        return file;
    }

    /** A tap on the cell's check mark (its top right corner). */
    private static void tapCheck(View cell) throws Exception {
        // Down and up 50 ms apart at 8 px from the top and right edges form a tap on the check
        // mark rather than the cell body.
        long now = SystemClock.uptimeMillis();
        float x = cell.getWidth() - 8;
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 8, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 8, 0));
        settle();
    }

    /**
     * The first image whose path ends in "/" plus the name decides. No match also gives false, so
     * an image missing from DataManager reads as not a favourite.
     */
    private static boolean favourite(String name) {
        for (ImageEntity image : DataManager.getInstance().getAllImages()) {
            if (image.getPath().endsWith("/" + name)) {
                return image.isFavorite();
            }
        }
        return false;
    }

    private static String sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    /**
     * The separator is added only once something follows the "[", which gives the same form as
     * List.toString, e.g. "[true, false]".
     */
    private static String exist(List<File> files) {
        StringBuilder sb = new StringBuilder("[");
        for (File f : files) {
            sb.append(sb.length() > 1 ? ", " : "").append(f.exists());
        }
        return sb.append(']').toString();
    }

    /**
     * A missing label fails with the texts of all windows in the message, including dialogs and
     * popups, rather than with a null click.
     */
    private static void click(Activity activity, String text) throws Exception {
        View view = GalleryTestEnv.findText(activity, text);
        assertNotNull(text + " in " + texts(), view);
        view.performClick();
        settle();
    }

    private static List<String> texts() {
        List<String> all = new java.util.ArrayList<>();
        // Walks the root view of every open window, not only the activity's own window.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            all.addAll(GalleryTestEnv.visibleTexts(root));
        }
        return all;
    }

    /**
     * Six rounds of a 300 ms sleep followed by idle(500) give background work real time to finish
     * and let the main looper handle what it posts.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(300);
            GalleryTestEnv.idle(500);
        }
    }
}
