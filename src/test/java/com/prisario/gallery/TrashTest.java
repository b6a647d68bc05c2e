/*
 * Exercises the trash end to end. deleteThree writes three photos, deletes them from the Photos
 * tab through FileOperationsTest's helpers and checks there are three trash entries. openTrash
 * switches to the Albums page and starts TrashActivity from its Trash tile. The tests then act on
 * grid cells, confirm dialogs through confirm, and check BucketRepository's trash list, the files
 * on disk and the texts shown. photos holds the original files so photosOnDisk can count which
 * ones came back. opened is unregistered from the event bus after each test.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import repository.BucketRepository;

/**
 * The trash (TrashActivity, opened from the Albums tab): the deleted photos with the days they have
 * left, restore selected or all, delete for good, empty it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TrashTest extends GalleryTestEnv.AppTest {
    /**
     * The original locations of the three photos; photosOnDisk counts which of them exist.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * Set by openTrash; stays null in tests that never open the trash.
     */
    private TrashActivity opened;

    /** The screen left open leaves the event bus, as it does when Android destroys it. */
    @After
    public void closeTrash() {
        // Only a trash screen that was opened is unregistered; other screens a test opens must be
        // unregistered by that test.
        if (opened != null) {
            app.model.MainThreadEventBus.getInstance().unregister(opened);
        }
    }

    /** Three photos deleted to the trash from the Photos tab; the main screen. */
    private Activity deleteThree() throws Exception {
        photos.add(GalleryTestEnv.picture("DCIM/Camera", "IMG_1.jpg", Color.RED, 0));
        photos.add(GalleryTestEnv.picture("DCIM/Camera", "IMG_2.jpg", Color.GREEN, 1));
        photos.add(GalleryTestEnv.picture("Pictures/Holiday", "beach.jpg", Color.BLUE, 40));
        Activity main = FileOperationsTest.photos();
        // Selects all three photos, so each of them goes to the trash.
        FileOperationsTest.selectPhotos(main, 3);
        main.findViewById(R.id.select_delete).performClick();
        GalleryTestEnv.idle(300);
        FileOperationsTest.dialog().findViewById(R.id.dialogConfirm).performClick();
        FileOperationsTest.settle();
        // Each deleted photo becomes one trash entry.
        assertEquals(3, trash().size());
        return main;
    }

    /** The trash, opened from the Albums tab. */
    private TrashActivity openTrash(Activity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        FileOperationsTest.settle();
        FileOperationsTest.click(main, "Trash");
        // Kept in opened so that closeTrash can unregister it after the test.
        opened = (TrashActivity) GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        FileOperationsTest.settle();
        return opened;
    }

    private static List<ImageEntity> trash() {
        return BucketRepository.getInstance().getTrashList();
    }

    private static List<String> texts(Activity a) {
        return GalleryTestEnv.visibleTexts(a.getWindow().getDecorView());
    }

    /**
     * Keeps the image view of each child bound to an adapter position. Children without one, such
     * as rows on their way out after a removal, are skipped, so the count follows the trash.
     */
    private static List<View> cells(TrashActivity screen) {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View image = rv.getChildAt(i).findViewById(R.id.itemImage);
            if (image != null && rv.getChildAdapterPosition(rv.getChildAt(i)) != RecyclerView.NO_POSITION) {
                cells.add(image);
            }
        }
        return cells;
    }

    /**
     * Returns 0 right after deleteThree, and each restore adds one.
     */
    private int photosOnDisk() {
        int n = 0;
        for (File f : photos) {
            n += f.exists() ? 1 : 0;
        }
        return n;
    }

    /** Clicks a button of the screen, then the OK of the confirmation it shows. */
    private static String confirm(TrashActivity screen, int buttonId) throws Exception {
        // The dialog's texts are read before OK, so the caller can check the message it showed.
        screen.findViewById(buttonId).performClick();
        GalleryTestEnv.idle(300);
        Dialog d = FileOperationsTest.dialog();
        String text = FileOperationsTest.dialogText(d);
        d.findViewById(R.id.dialogConfirm).performClick();
        FileOperationsTest.settle();
        return text;
    }

    @Test
    public void restoreSelectedDeleteForGoodAndRestoreAll() throws Exception {
        Activity main = deleteThree();
        TrashActivity screen = openTrash(main);
        // The Albums tab's Trash tile counts what the trash holds.
        View tile = GalleryTestEnv.findText(main.getWindow().getDecorView(), "Trash");
        // The tile's parent shows the title, then the count.
        assertEquals(List.of("Trash", "3"), GalleryTestEnv.visibleTexts((View) tile.getParent()));
        List<String> shown = texts(screen);
        // Right after deletion, each of the three shows the full 30 days.
        assertEquals(3, Collections.frequency(shown, "30 days left"));
        assertTrue(shown.toString(), shown.contains("Items are deleted for good after 30 days"));
        // All three originals are gone from their folders while they are in the trash.
        assertEquals(0, photosOnDisk());

        // A long click selects cell 0 alone; bottom_action restores the selection.
        cells(screen).get(0).performLongClick();
        GalleryTestEnv.idle(300);
        assertEquals("[Confirm, Put the selected items back where they were?, Cancel, OK]", confirm(screen, R.id.bottom_action));
        // One original is back, and two entries and two cells remain.
        assertEquals(1, photosOnDisk());
        assertEquals(2, trash().size());
        assertEquals(2, cells(screen).size());
        for (File f : photos) {
            if (f.exists()) {
                // Each restored file has exactly one media row, not a second one added by the
                // restore.
                assertEquals(1, FileOperationsTest.mediaRows(f));
            }
        }

        cells(screen).get(0).performLongClick();
        GalleryTestEnv.idle(300);
        // The path is read before deleting, because the entry leaves the list. The test takes
        // trash entry 0 to be cell 0.
        File gone = new File(trash().get(0).getPath());
        assertEquals("[Delete 1 item for good? This can't be undone., Cancel, OK]", confirm(screen, R.id.bottom_delete));
        assertFalse(gone.exists());
        assertEquals(1, trash().size());
        assertEquals(1, photosOnDisk());

        // toolbar_action restores all that is left; its dialog text is not checked.
        confirm(screen, R.id.toolbar_action);
        assertEquals(0, trash().size());
        assertEquals(2, photosOnDisk());
        assertEquals(0, cells(screen).size());
        assertTrue(texts(screen).contains("The trash is empty"));
    }

    @Test
    public void emptyTrashDeletesEverythingForGood() throws Exception {
        TrashActivity screen = openTrash(deleteThree());
        // The paths are collected first, because emptying clears the list they come from.
        List<File> trashed = new ArrayList<>();
        for (ImageEntity image : trash()) {
            trashed.add(new File(image.getPath()));
        }
        screen.findViewById(R.id.toolbar_more).performClick();
        GalleryTestEnv.idle(300);
        FileOperationsTest.click(screen, "Empty trash");
        Dialog d = FileOperationsTest.dialog();
        // The message counts the three items the trash held.
        assertEquals("[Delete these 3 items for good? This can't be undone., Cancel, OK]", FileOperationsTest.dialogText(d));
        d.findViewById(R.id.dialogConfirm).performClick();
        FileOperationsTest.settle();
        assertEquals(0, trash().size());
        assertEquals(0, cells(screen).size());
        assertEquals(0, photosOnDisk());
        for (File f : trashed) {
            // The trashed copies are removed as well as the entries.
            assertFalse(f.exists());
        }
    }

    @Test
    public void daysLeftCountFromTheDeleteAndExpiredItemsGoOnOpening() throws Exception {
        Activity main = deleteThree();
        List<ImageEntity> items = trash();
        long now = System.currentTimeMillis();
        // Days left are 30 minus the days since deletion. Deleted 10 days ago gives "20 days
        // left". The untouched third item still shows 30.
        items.get(0).setDeleteTime(now - 10 * GalleryTestEnv.DAY);
        // At 31 days the item is past the 30-day limit. Opening the trash removes its file, yet
        // two cells and two entries remain, as the checks below show.
        items.get(1).setDeleteTime(now - 31 * GalleryTestEnv.DAY);
        // Writes the changed delete times back to the repository before the screen reads them.
        BucketRepository.getInstance().insert(items.get(0));
        BucketRepository.getInstance().insert(items.get(1));
        TrashActivity screen = openTrash(main);
        FileOperationsTest.settle();
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains("20 days left") && shown.contains("30 days left"));
        assertEquals(2, cells(screen).size());
        assertEquals(2, trash().size());
        assertFalse(new File(items.get(1).getPath()).exists());
        assertTrue(new File(items.get(0).getPath()).exists());
    }

    @Test
    public void tapOpensThePreviewThatRestores() throws Exception {
        TrashActivity screen = openTrash(deleteThree());
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // The adapter's first item is taken to be the one behind cell 0.
        ImageEntity tapped = (ImageEntity) ((app.gallery.adapter.SelectableImageAdapter) rv.getAdapter()).getItems().get(0);
        cells(screen).get(0).performClick();
        Activity preview = GalleryTestEnv.start(shadowOf(screen).getNextStartedActivity());
        FileOperationsTest.settle();
        assertTrue(preview instanceof com.prisario.gallery.activity.PhotoPreviewTrashActivity);
        // The tapped picture fills the middle of the screen, with the trash's two actions below.
        android.graphics.Bitmap shot = GalleryTestEnv.screenshot(preview);
        // A pixel of the decoded trash file gives the expected colour, which is compared with the
        // centre of the screenshot.
        int want = android.graphics.BitmapFactory.decodeFile(tapped.getPath()).getPixel(32, 24);
        int got = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red, each within 15; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((want >> shift & 0xff) - (got >> shift & 0xff)) < 16);
        }
        assertEquals(List.of("Restore", "Delete"), texts(preview));
        // The original path is read before the restore, to check where the file lands.
        File original = new File(tapped.getOriginalPath());

        preview.findViewById(R.id.preview_menu_restore).performClick();
        GalleryTestEnv.idle(300);
        FileOperationsTest.dialog().findViewById(R.id.dialogConfirm).performClick();
        FileOperationsTest.settle();
        assertTrue(original.exists());
        assertEquals(1, FileOperationsTest.mediaRows(original));
        // The restore from the preview leaves two entries, and the trash screen updates to two
        // cells.
        assertEquals(2, trash().size());
        assertEquals(2, cells(screen).size());
        // The preview is unregistered here, because closeTrash only handles the trash screen.
        app.model.MainThreadEventBus.getInstance().unregister(preview);
    }
}
