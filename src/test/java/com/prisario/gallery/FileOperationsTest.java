/*
 * Drives copy, move, delete, rename, notes, favourites, rotation and the album chooser through the
 * Photos tab's views, then checks the files on external storage, the media provider's rows, toasts
 * and the app's stores. photos() prepares access, storage space and the main screen. selectPhotos,
 * the more menu and click() then reach each dialog, and the tests run each started screen
 * themselves from the intent Robolectric records. settle() is called between steps so background
 * work can land on the main thread. A chooser's result reaches the main screen only when a test
 * hands it back with receiveResult.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MoveToAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import widget.CheckableImageView;

/**
 * Copy and move to another album (MoveToAlbumActivity, with the name-conflict choices) and delete
 * to the trash or for good, started from the Photos tab as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FileOperationsTest extends GalleryTestEnv.AppTest {

    /**
     * Reads the external storage root at call time, so paths built after sameStorageRoot() resolve
     * under the moved root.
     */
    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** All-files access, free space and the given pictures; the Photos tab, loaded. */
    static Activity photos() throws Exception {
        GalleryTestEnv.device(true);
        GalleryTestEnv.grantMediaAccess();
        // Registers filesystem figures for the storage root with ShadowStatFs, so a free-space
        // check made before copying or moving finds a size for that path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        Activity main = GalleryTestEnv.launch();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(0, false);
        settle();
        return main;
    }

    /** Lets the worker threads finish and the main thread take their results. */
    static void settle() throws Exception {
        // Thirty rounds of a 30 ms sleep plus GalleryTestEnv.idle(200). The sleeps give threads
        // other than the main one real time to work, and each idle lets results they post back
        // run. One call therefore takes at least about 0.9 s of wall time.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            GalleryTestEnv.idle(200);
        }
    }

    private static void touch(View v, float x, float y, long holdMs) {
        // Down and up share the down time t, so the pair reads as one gesture. The hold between
        // them makes it a long press (800 ms in selectPhotos) or a tap (50 ms).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        GalleryTestEnv.idle(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idles after the up event so handlers it posts have run before the caller's next step.
        GalleryTestEnv.idle(300);
    }

    /** Selects the first count photo cells: a long press on the first, taps on the check of the others. */
    static void selectPhotos(Activity main, int count) {
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        List<View> cells = new ArrayList<>();
        // Only CheckableImageView children count as photo cells, so index 0 is the first photo,
        // not merely the first child.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i) instanceof CheckableImageView) {
                cells.add(rv.getChildAt(i));
            }
        }
        // A long press on the first cell starts selection.
        touch(cells.get(0), 20, 100, 800);
        for (int i = 1; i < count; i++) {
            // Later cells are tapped 10 px in from their right edge and 10 px down, where the
            // check sits. With count 1 the loop does nothing. A count above the number of shown
            // cells throws from cells.get.
            touch(cells.get(i), cells.get(i).getWidth() - 10, 10, 50);
        }
    }

    /** Clicks the shown view whose text is text (on the screen, else in a popup), or its list row. */
    static void click(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        if (v == null) {
            // Falls back to GalleryTestEnv.findText on the activity, which also searches popups
            // such as the more menu.
            v = GalleryTestEnv.findText(a, text);
        }
        assertNotNull(text, v);
        // Walks up from the matched text. When an ancestor is a direct child of a RecyclerView,
        // that whole row is clicked instead of the text view inside it.
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof RecyclerView) {
                row.performClick();
                GalleryTestEnv.idle(300);
                return;
            }
        }
        // No list row holds the text, so the matched view itself is clicked.
        v.performClick();
        GalleryTestEnv.idle(300);
    }

    static View findText(View v, String text) {
        return GalleryTestEnv.findText(v, text);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, so a test never acts on a dialog that
        // was already dismissed.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    static String dialogText(Dialog d) {
        // Returns the dialog's visible texts as one List.toString string, e.g. "[Move 1 item to
        // the trash?, Cancel, OK]" in the delete test.
        return GalleryTestEnv.visibleTexts(d.getWindow().getDecorView()).toString();
    }

    /** The media provider's row count for a path. */
    static int mediaRows(File file) {
        // Matches the DATA column exactly against the absolute path in the external Files
        // collection.
        try (Cursor c = GalleryTestEnv.app().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            // A null cursor counts as zero rows. 0 means the provider has no record of the path; 1
            // means it was recorded once.
            return c == null ? 0 : c.getCount();
        }
    }

    /** From the Photos tab's selection: the more menu's entry, then the album picked in the screen it opens. */
    private static MoveToAlbumActivity moveOrCopy(Activity main, String entry, String album) throws Exception {
        MoveToAlbumActivity screen = chooser(main, entry);
        click(screen, album);
        // Lets the copy or move finish before the caller checks the files.
        settle();
        return screen;
    }

    /** From the Photos tab's selection: the more menu's entry; the album chooser it opens. */
    private static MoveToAlbumActivity chooser(Activity main, String entry) throws Exception {
        main.findViewById(R.id.select_more).performClick();
        GalleryTestEnv.idle(300);
        // The entry lives in the more menu's popup, which click() reaches through its fallback
        // search.
        click(main, entry);
        // The menu entry only records an intent; the chooser is started here. The cast fails the
        // test if a different screen was requested.
        MoveToAlbumActivity screen = (MoveToAlbumActivity) GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        return screen;
    }

    /** What the chooser's list shows, from its leading "New album" entry on. */
    private static List<String> choices(Activity screen) {
        List<String> shown = GalleryTestEnv.visibleTexts(screen.getWindow().getDecorView());
        // Drops texts shown above the list. If "New album" is not on screen, indexOf returns -1
        // and subList throws.
        return shown.subList(shown.indexOf("New album"), shown.size());
    }

    @Test
    public void copyToAlbumCopiesFilesAndRecords() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        File two = GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1);
        // The Holiday folder exists beforehand, so it is offered as a target album.
        GalleryTestEnv.picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 40);
        Activity main = photos();
        selectPhotos(main, 2);
        MoveToAlbumActivity screen = moveOrCopy(main, "Copy to", "Holiday");

        assertTrue(one.exists() && two.exists());
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(ext("Pictures/Holiday/IMG_1.jpg").toPath()));
        assertTrue(ext("Pictures/Holiday/IMG_2.jpg").exists());
        // The copy gets its own provider row while the source keeps its row.
        assertEquals(1, mediaRows(ext("Pictures/Holiday/IMG_1.jpg")));
        assertEquals(1, mediaRows(one));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("2 items copied", ShadowToast.getTextOfLatestToast());
        settle();
        // Five cells: the two originals, their two copies, and beach.jpg.
        assertEquals(5, photoCells(main));
    }

    static int photoCells(Activity main) {
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        int n = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            // Counts only photo cells still bound to an adapter position, so children whose
            // position is NO_POSITION are not counted.
            n += c instanceof CheckableImageView && rv.getChildAdapterPosition(c) != RecyclerView.NO_POSITION ? 1 : 0;
        }
        return n;
    }

    /** The conflict dialog: the option whose label is choice, apply-to-all when asked, then OK. */
    private static void answerConflict(String expectedName, String choice, boolean applyToAll) {
        Dialog d = dialog();
        // The dialog must name the conflicting file it asks about.
        assertTrue(dialogText(d), dialogText(d).contains(expectedName));
        ((View) findText(d.getWindow().getDecorView(), choice).getParent()).performClick();
        // The apply-to-all control toggles, so it is clicked only when its image's selected state
        // differs from the wanted one, whatever state the dialog opened with.
        if (d.findViewById(R.id.option_apply_all_image).isSelected() != applyToAll) {
            d.findViewById(R.id.option_apply_all_layout).performClick();
        }
        d.findViewById(R.id.dialog_ok).performClick();
        GalleryTestEnv.idle(300);
    }

    @Test
    public void moveWithKeepBothForAllConflicts() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        File two = GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1);
        // Read before the move, because the source file is gone afterwards.
        byte[] oneBytes = Files.readAllBytes(one.toPath());
        File old1 = GalleryTestEnv.picture("Pictures/Holiday", "IMG_1.jpg", Color.BLUE, 40);
        GalleryTestEnv.picture("Pictures/Holiday", "IMG_2.jpg", Color.YELLOW, 41);
        // Kept to show the existing Holiday file is left untouched.
        byte[] old1Bytes = Files.readAllBytes(old1.toPath());
        Activity main = photos();
        selectPhotos(main, 2);
        MoveToAlbumActivity screen = moveOrCopy(main, "Move to", "Holiday");
        // One answer with apply-to-all covers both clashes, so no second dialog is answered.
        // IMG_1.jpg becomes IMG_1_1.jpg and IMG_2.jpg becomes IMG_2_1.jpg.
        answerConflict("IMG_1.jpg", "Keep both", true);
        settle();

        assertFalse(one.exists() || two.exists());
        assertArrayEquals(old1Bytes, Files.readAllBytes(old1.toPath()));
        File moved = ext("Pictures/Holiday/IMG_1_1.jpg");
        assertArrayEquals(oneBytes, Files.readAllBytes(moved.toPath()));
        assertTrue(ext("Pictures/Holiday/IMG_2_1.jpg").exists());
        // The moved source's provider row is gone, and the new path has exactly one row.
        assertEquals(0, mediaRows(one));
        assertEquals(1, mediaRows(moved));
        assertEquals("2 items moved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moveKeepsBothOfTwoSameNamedPhotos() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        // Same file name in two different source folders, both clashing with the one file in
        // Holiday.
        File two = GalleryTestEnv.picture("DCIM/Screenshots", "IMG_1.jpg", Color.GREEN, 1);
        GalleryTestEnv.picture("Pictures/Holiday", "IMG_1.jpg", Color.BLUE, 40);
        Activity main = photos();
        selectPhotos(main, 2);
        moveOrCopy(main, "Move to", "Holiday");
        answerConflict("IMG_1.jpg", "Keep both", true);
        settle();

        assertFalse(one.exists() || two.exists());
        assertTrue(ext("Pictures/Holiday/IMG_1_1.jpg").exists());
        // The two moved files take IMG_1_1.jpg and IMG_1_2.jpg, the suffix counting up past names
        // already taken.
        assertTrue(ext("Pictures/Holiday/IMG_1_2.jpg").exists());
    }

    @Test
    public void copyConflictsSkipOneAndReplaceTheOther() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        File two = GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1);
        File old1 = GalleryTestEnv.picture("Pictures/Holiday", "IMG_1.jpg", Color.BLUE, 40);
        File old2 = GalleryTestEnv.picture("Pictures/Holiday", "IMG_2.jpg", Color.YELLOW, 41);
        byte[] old1Bytes = Files.readAllBytes(old1.toPath());
        Activity main = photos();
        selectPhotos(main, 2);
        moveOrCopy(main, "Copy to", "Holiday");
        // Apply-to-all is left off, so IMG_2.jpg raises a dialog of its own after this one.
        answerConflict("IMG_1.jpg", "Skip", false);
        settle();
        answerConflict("IMG_2.jpg", "Replace", false);
        settle();

        assertTrue(one.exists() && two.exists());
        // Still two files in Holiday: Skip and Replace each leave the folder without a new name.
        assertEquals(2, ext("Pictures/Holiday").list().length);
        assertArrayEquals(old1Bytes, Files.readAllBytes(old1.toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(old2.toPath()));
        assertEquals(1, mediaRows(old2));
        // Only the replaced file counts; the skipped one is not included in the toast's total.
        assertEquals("1 items copied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Robolectric roots the public DCIM folder, where new albums are made, apart from external
     * storage; on a device both lie in the one external storage.
     */
    private static void sameStorageRoot() {
        // Makes the parent of the public DCIM folder the external storage root, so ext() paths and
        // new album folders share one root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    }

    /**
     * From the Photos tab's selection: the more menu's entry, "New album", the name, OK; the
     * screen's result goes back to the main screen.
     */
    private static File toNewAlbum(Activity main, String entry, String name) throws Exception {
        main.findViewById(R.id.select_more).performClick();
        GalleryTestEnv.idle(300);
        click(main, entry);
        // The intent is kept so receiveResult below can hand the chooser's result back against it.
        android.content.Intent intent = shadowOf(main).getNextStartedActivity();
        MoveToAlbumActivity screen = (MoveToAlbumActivity) GalleryTestEnv.start(intent);
        settle();
        click(screen, "New album");
        Dialog d = dialog();
        ((android.widget.EditText) d.findViewById(R.id.input_folder_name)).setText(name);
        d.findViewById(R.id.text_positive).performClick();
        settle();
        assertTrue(screen.isFinishing());
        // Hands the chooser's result code back to the main screen by hand, as the system would on
        // a device.
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        settle();
        // The album is expected under StoragePaths.getAlbumDir() with the typed name.
        return new File(app.gallery.StoragePaths.getAlbumDir(), name);
    }

    @Test
    public void moveAndCopyToANewAlbum() throws Exception {
        // Must run before any picture is made so every file lies under the shared root.
        sameStorageRoot();
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        byte[] oneBytes = Files.readAllBytes(one.toPath());
        GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1);
        Activity main = photos();
        selectPhotos(main, 1);
        File moved = new File(toNewAlbum(main, "Move to", "Later"), "IMG_1.jpg");
        assertEquals("1 items moved", ShadowToast.getTextOfLatestToast());
        assertFalse(one.exists());
        assertArrayEquals(oneBytes, Files.readAllBytes(moved.toPath()));
        assertEquals(0, mediaRows(one));
        assertEquals(1, mediaRows(moved));

        // The copy's bytes match the first picture's, so the first cell selected here is now the
        // moved photo in Later.
        selectPhotos(main, 1);
        File copied = new File(toNewAlbum(main, "Copy to", "Trip"), "IMG_1.jpg");
        assertEquals("1 items copied", ShadowToast.getTextOfLatestToast());
        // Copying leaves the moved file as it was.
        assertArrayEquals(oneBytes, Files.readAllBytes(moved.toPath()));
        assertArrayEquals(oneBytes, Files.readAllBytes(copied.toPath()));
        assertEquals(1, mediaRows(copied));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        settle();
        List<String> shown = GalleryTestEnv.visibleTexts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Camera", "Later", "Trip")));
    }

    @Test
    public void deleteGoesToTheTrashOrForGood() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        File beach = GalleryTestEnv.picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 40);
        Activity main = photos();
        selectPhotos(main, 1);
        main.findViewById(R.id.select_delete).performClick();
        GalleryTestEnv.idle(300);
        Dialog confirm = dialog();
        assertEquals("[Move 1 item to the trash?, Cancel, OK]", dialogText(confirm));
        // Confirms the delete; with the trash in use the file is moved there rather than erased.
        confirm.findViewById(R.id.dialogConfirm).performClick();
        settle();
        assertFalse(one.exists());
        // The trash holds one entry whose file exists and which remembers the photo's original
        // path.
        List<com.prisario.gallery.entity.ImageEntity> trash = repository.BucketRepository.getInstance().getTrashList();
        assertEquals(1, trash.size());
        assertTrue(new File(trash.get(0).getPath()).isFile());
        assertEquals(one.getPath(), trash.get(0).getOriginalPath());
        assertEquals(0, mediaRows(one));
        // Only beach.jpg is left in the Photos tab.
        assertEquals(1, photoCells(main));

        // With a trash that keeps nothing the dialog warns and the photo goes for good.
        app.gallery.AppConfig.recycleDays = 0;
        // recycleDays is a static field read by every test in this process, so finally sets it
        // back to 30 even if a step fails.
        try {
            selectPhotos(main, 1);
            main.findViewById(R.id.select_delete).performClick();
            GalleryTestEnv.idle(300);
            confirm = dialog();
            assertEquals("[Delete 1 item for good? This can't be undone., Cancel, OK]", dialogText(confirm));
            confirm.findViewById(R.id.dialogConfirm).performClick();
            settle();
        } finally {
            app.gallery.AppConfig.recycleDays = 30;
        }
        assertFalse(beach.exists());
        // The trash still holds one entry: beach.jpg was not added to it.
        assertEquals(1, repository.BucketRepository.getInstance().getTrashList().size());
        assertEquals(0, mediaRows(beach));
        assertEquals(0, photoCells(main));
    }

    private static Dialog fromMoreMenu(Activity main, String entry) {
        main.findViewById(R.id.select_more).performClick();
        GalleryTestEnv.idle(300);
        click(main, entry);
        // The menu entry must open a dialog, which is returned for the test to fill.
        return dialog();
    }

    @Test
    public void renameRefusesIllegalOrTakenNames() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1);
        Activity main = photos();
        selectPhotos(main, 1);
        Dialog d = fromMoreMenu(main, "Rename");
        android.widget.EditText edit = d.findViewById(R.id.dialogEdit);
        // The field starts with the name without its extension.
        assertEquals("IMG_1", edit.getText().toString());
        edit.setText("a/b");
        // Typing a slash leaves the field empty and shows a toast instead.
        assertEquals("", edit.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Names can't contain"));
        edit.setText("IMG_2");
        // IMG_2 already exists in the same folder, so OK is refused: the dialog stays open and the
        // source keeps its name.
        d.findViewById(R.id.dialogPositive).performClick();
        settle();
        assertTrue(d.isShowing());
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(one.exists());

        edit.setText("Sunset");
        d.findViewById(R.id.dialogPositive).performClick();
        // The original .jpg extension is kept on the new name.
        File renamed = ext("DCIM/Camera/Sunset.jpg");
        // The toast comes once the task's result reaches the main thread.
        GalleryTestEnv.waitFor(() -> "Renamed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        assertEquals("Renamed", ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists() && !one.exists());
        assertEquals(1, mediaRows(renamed));
        assertEquals(0, mediaRows(one));
        // The app's own store now holds a record under the new path.
        assertNotNull(app.gallery.db.DataManager.getInstance().getImageByPath(renamed.getPath()));
    }

    @Test
    public void noteIsSetAndCleared() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        Activity main = photos();
        selectPhotos(main, 1);
        Dialog d = fromMoreMenu(main, "Add note");
        ((android.widget.EditText) d.findViewById(R.id.dialog_edit)).setText("Trip");
        d.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals("Trip", app.gallery.db.DataManager.getInstance().getImageByPath(one.getPath()).getNote());
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());

        selectPhotos(main, 1);
        // Once a note exists, the menu shows this entry in place of "Add note", and the dialog
        // opens with the saved text.
        d = fromMoreMenu(main, "Edit note");
        android.widget.EditText edit = d.findViewById(R.id.dialog_edit);
        assertEquals("Trip", edit.getText().toString());
        // Saving an empty text clears the note to null rather than storing "".
        edit.setText("");
        d.findViewById(R.id.dialog_ok).performClick();
        settle();
        assertEquals(null, app.gallery.db.DataManager.getInstance().getImageByPath(one.getPath()).getNote());
    }

    /**
     * Returns the first photo cell, or null when none is shown; touch() would then fail on the
     * null.
     */
    private static View photoCell(Activity main) {
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i) instanceof CheckableImageView) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the photo in the preview, taps rotate taps times, closes the preview; the file's turn. */
    private static int rotateInPreview(Activity main, File file, int taps) throws Exception {
        // A short tap opens the preview, whose buttons are then found in the main screen's window.
        touch(photoCell(main), 20, 100, 50);
        settle();
        settle();
        for (int i = 0; i < taps; i++) {
            main.findViewById(R.id.preview_button_item_rotate_image).performClick();
            // A real-time pause between taps gives each rotation's background work time to finish.
            Thread.sleep(250);
            GalleryTestEnv.idle(300);
        }
        main.onBackPressed();
        settle();
        // Reads the rotation that the file's EXIF data now reports.
        return new androidx.exifinterface.media.ExifInterface(file.getPath()).getRotationDegrees();
    }

    @Test
    public void favouriteAndRotateFromThePreview() throws Exception {
        File one = GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0);
        Activity main = photos();
        touch(photoCell(main), 20, 100, 50);
        settle();
        View favourite = main.findViewById(R.id.preview_button_item_favourite_container);
        favourite.performClick();
        settle();
        assertTrue(app.gallery.db.DataManager.getInstance().getImageByPath(one.getPath()).isFavorite());
        favourite.performClick();
        settle();
        assertFalse(app.gallery.db.DataManager.getInstance().getImageByPath(one.getPath()).isFavorite());
        main.onBackPressed();
        settle();

        // Turns add up on the same file from call to call: 1 tap gives 90, 2 more give 90+180=270,
        // and 3 more give 270+270=540, which reads as 180.
        assertEquals(90, rotateInPreview(main, one, 1));
        assertEquals(270, rotateInPreview(main, one, 2));
        assertEquals(180, rotateInPreview(main, one, 3));
    }

    @Test
    public void chooserSearchesAllAlbumsAndOpensGroups() throws Exception {
        // Not the Camera folder: the built-in albums' paths are read once a process, and each test
        // here gets another storage folder.
        File one = GalleryTestEnv.picture("Pictures/Trip", "IMG_1.jpg", Color.RED, 0);
        byte[] oneBytes = Files.readAllBytes(one.toPath());
        GalleryTestEnv.picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 40);
        GalleryTestEnv.picture("Pictures/Work", "desk.jpg", Color.YELLOW, 41);
        Activity main = photos();
        // On the Albums tab: "+", "Create group" named Family, opened, Holiday and Work added to it.
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.main_view_pager);
        // Page 1 is the Albums tab, where the toolbar's add button offers "Create group".
        pager.setCurrentItem(1, false);
        settle();
        main.findViewById(R.id.toolbarAdd).performClick();
        GalleryTestEnv.idle(300);
        click(main, "Create group");
        ((android.widget.EditText) dialog().findViewById(R.id.dialogEdit)).setText("Family");
        dialog().findViewById(R.id.dialogPositive).performClick();
        settle();
        click(main, "Family");
        // Tapping Family starts the group screen, which the test runs from the recorded intent;
        // its "Add albums" screen is run the same way.
        Activity group = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        click(group, "Add albums");
        Activity add = GalleryTestEnv.start(shadowOf(group).getNextStartedActivity());
        click(add, "Holiday");
        click(add, "Work");
        // Confirming puts Holiday and Work into Family, so they leave the top level of the
        // chooser.
        add.findViewById(app.resources.ResourceIds.header_confirm).performClick();
        settle();
        pager.setCurrentItem(0, false);
        settle();

        // Move: the search finds Holiday inside the group from the top level.
        selectPhotos(main, 1);
        MoveToAlbumActivity screen = chooser(main, "Move to");
        // The top level lists only the group; Trip, the source album, is not offered.
        assertEquals(List.of("New album", "Family"), choices(screen));
        screen.findViewById(app.resources.ResourceIds.searchButton).performClick();
        ((android.widget.EditText) screen.findViewById(app.resources.ResourceIds.searchEdit)).setText("hol");
        GalleryTestEnv.idle(300);
        // The search reaches Holiday inside the group even from the top level.
        assertEquals(List.of("New album", "Holiday", "1"), choices(screen));
        click(screen, "Holiday");
        settle();
        File moved = ext("Pictures/Holiday/IMG_1.jpg");
        assertEquals("1 items moved", ShadowToast.getTextOfLatestToast());
        assertFalse(one.exists());
        assertArrayEquals(oneBytes, Files.readAllBytes(moved.toPath()));
        // Hands the result back so the main screen takes the move in before the next selection.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        settle();

        // Copy: into the group, which lists its albums but the source; back leaves it.
        selectPhotos(main, 1);
        screen = moveOrCopy(main, "Copy to", "Family");
        // Inside Family only Work is listed, because Holiday now holds the selected photo.
        assertEquals(List.of("New album", "Work", "1"), choices(screen));
        // Back leaves the group but not the chooser, which returns to its top-level list.
        screen.onBackPressed();
        settle();
        assertEquals(List.of("New album", "Family"), choices(screen));
        click(screen, "Family");
        settle();
        assertEquals(List.of("New album", "Work", "1"), choices(screen));
        click(screen, "Work");
        settle();
        assertEquals("1 items copied", ShadowToast.getTextOfLatestToast());
        // The copy leaves the photo in Holiday unchanged and adds an identical file to Work.
        assertArrayEquals(oneBytes, Files.readAllBytes(moved.toPath()));
        assertArrayEquals(oneBytes, Files.readAllBytes(ext("Pictures/Work/IMG_1.jpg").toPath()));
    }
}
