package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The album jobs of the Albums tab, run from the main screen as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AlbumsTest extends GalleryTestEnv.AppTest {

    /**
     * The column and thumbnail-style choices and the last tap's time live in statics; each test
     * starts as a fresh process and leaves none of its own.
     */
    @Before
    @After
    public void freshStatics() {
        ReflectionHelpers.setStaticField(app.album.ToolSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(app.gallery.PrivacyState.class, "lastClickTime", -1000L);
        app.gallery.AppConfig.currentDateView = app.gallery.AppConfig.DATE_VIEW_TYPE_DAY;
    }

    /** The main screen turned to its Albums tab, over the five pictures of somePictures(). */
    private static Activity albumsTab() throws Exception {
        sameStorageRoot();
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity main = GalleryTestEnv.launch();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(1, false);
        GalleryTestEnv.idle(3000);
        // The tab's first loads are over, so a later reload's result is the one that stays shown.
        settle(() -> albumCover(main, "Holiday") != null && GalleryTestEnv.loadsDone());
        return main;
    }

    /**
     * Robolectric roots the public DCIM folder, where the app makes new albums, apart from
     * external storage; on a device both lie in the one external storage.
     */
    private static void sameStorageRoot() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
    }

    private static View find(View view, Predicate<View> test) {
        return GalleryTestEnv.find(view, test);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks the clickable view nearest to the shown text that starts with text. */
    private static void click(View root, String text) {
        View view = find(root, v -> v.isShown() && v instanceof TextView
                && ((TextView) v).getText().toString().startsWith(text));
        assertNotNull(text, view);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            View clickable = find(view, View::hasOnClickListeners);
            if (clickable != null) {
                clickable.performClick();
                GalleryTestEnv.idle(500);
                return;
            }
        }
    }

    /** The part of the album cell named name that takes taps, in the Albums tab's list. */
    private static View albumCover(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.idTitle);
            if (title != null && name.equals(title.getText().toString())) {
                // The grid takes taps on the cover, the list view on the whole row.
                View cover = list.getChildAt(i).findViewById(R.id.idCover);
                return cover.hasOnClickListeners() ? cover : list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets background work end: real time passes while the main looper runs (3 s). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            GalleryTestEnv.idle(100);
        }
    }

    /** Waits for background work until done holds (10 s at most). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            GalleryTestEnv.idle(100);
        }
    }

    /** Starts the screen that activity started last. */
    private static Activity next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        settle(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("no screen started", started[0]);
        return GalleryTestEnv.start(started[0]);
    }

    private static void popup(String text) {
        PopupWindow window = shadowOf(GalleryTestEnv.app()).getLatestPopupWindow();
        click(window.getContentView(), text);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(View view) {
        return GalleryTestEnv.visibleTexts(view);
    }

    /** The colour in the middle of the first picture cell of the album screen's grid. */
    private static int firstPictureColor(Activity album) {
        RecyclerView grid = (RecyclerView) find(root(album), v -> v instanceof RecyclerView && v.isShown());
        View cell = find(grid, v -> v != grid && v.getParent() == grid && !(v instanceof ViewGroup));
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        return GalleryTestEnv.screenshot(album).getPixel(at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2);
    }

    private static boolean near(int expected, int color) {
        return Math.abs(Color.red(expected) - Color.red(color)) < 40 && Math.abs(Color.green(expected) - Color.green(color)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 40;
    }

    private static void menu(Activity album, String entry) {
        album.findViewById(R.id.menu).performClick();
        GalleryTestEnv.idle(500);
        popup(entry);
    }

    private static RecyclerView grid(Activity album) {
        return (RecyclerView) find(root(album), v -> v instanceof RecyclerView && v.isShown());
    }

    @Test
    public void openAlbumAsTimelineOrGridWithColumnsSortAndStyle() throws Exception {
        sameStorageRoot();
        GalleryTestEnv.picture("Pictures/Trip", "old.jpg", Color.GREEN, 9);
        GalleryTestEnv.picture("Pictures/Trip", "new.jpg", Color.RED, 2);
        Activity main = albumsTab();
        albumCover(main, "Trip").performClick();
        Activity album = next(main);
        // The timeline: a date above each day's pictures, newest first.
        String newDay = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 2 * GalleryTestEnv.DAY));
        assertTrue(texts(root(album)).toString(), texts(root(album)).containsAll(List.of("Trip", newDay)));
        assertTrue(near(Color.RED, firstPictureColor(album)));

        // One Back: the title bar's own, not the toolbar's navigation icon too.
        assertNull(((androidx.appcompat.widget.Toolbar) album.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(album.findViewById(R.id.back).isShown());

        // The thumbnail style of the timeline, by month.
        menu(album, "Thumbnail style");
        click(root(dialog()), "By month");
        click(root(dialog()), "OK");
        settle();
        assertEquals(1, app.gallery.AppSettings.getInstance().getDateViewType());

        // Timeline off: the flat grid, without dates.
        menu(album, "Timeline");
        click(root(dialog()), "Off");
        click(root(dialog()), "OK");
        settle();
        assertFalse(texts(root(album)).contains(newDay));

        // Columns: five a row.
        menu(album, "Columns");
        click(root(dialog()), "5 columns");
        click(root(dialog()), "OK");
        settle();
        assertEquals(5, ((GridLayoutManager) grid(album).getLayoutManager()).getSpanCount());

        // Sort by last change, oldest first: the green picture leads; the grid stays a grid.
        menu(album, "Sort");
        assertEquals(List.of("Sort by", "Default", "Name", "Path", "Size", "Date modified", "Date taken", "Random",
                "Ascending", "Descending", "This album only", "Cancel", "OK"), texts(root(dialog())));
        dialog().findViewById(app.resources.ResourceIds.sort_modified).performClick();
        dialog().findViewById(app.resources.ResourceIds.sort_ascending).performClick();
        dialog().findViewById(app.resources.ResourceIds.dialog_confirm).performClick();
        settle();
        assertTrue(near(Color.GREEN, firstPictureColor(album)));
        assertFalse(texts(root(album)).contains(newDay));
    }

    @Test
    public void builtInTilesOpenTheirScreens() throws Exception {
        Activity main = albumsTab();
        // Each tile opens the screen of what it is named.
        String[][] tiles = {{"Recent", "AlbumImageActivity", "Recent"}, {"Videos", "VideoAlbumActivity", "Videos"},
                {"Favorites", "AlbumImageActivity", "Favorites"}, {"Private", "PrivacyActivity", "Private album"}};
        for (String[] tile : tiles) {
            click(main.findViewById(R.id.recyclerView), tile[0]);
            Activity screen = next(main);
            assertEquals(tile[1], screen.getClass().getSimpleName());
            assertTrue(texts(root(screen)).toString(), texts(root(screen)).contains(tile[2]));
        }
    }

    @Test
    public void createAlbumCopiesChosenPictures() throws Exception {
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarAdd).performClick();
        GalleryTestEnv.idle(500);
        click(root(dialog()), "Create album");
        ((EditText) dialog().findViewById(R.id.input_folder_name)).setText("Trip");
        dialog().findViewById(R.id.text_positive).performClick();
        Activity add = next(main);
        assertTrue(texts(root(add)).contains("Add to Trip"));
        // The pictures tab offers the pictures of the other albums.
        assertFalse(texts(root(add)).toString(), texts(root(add)).contains("No pictures"));
        // The albums tab: open Holiday, choose its day, confirm, keep the originals.
        click(root(add), "Albums");
        settle();
        click(root(add), "Holiday");
        settle();
        find(root(add), v -> v.getId() == app.resources.ResourceIds.groupCheck && v.isShown()).performClick();
        GalleryTestEnv.idle(500);
        assertTrue(texts(root(add)).contains("2 selected"));
        add.findViewById(R.id.select_confirm).performClick();
        GalleryTestEnv.idle(500);
        dialog().findViewById(R.id.dialog_check_box).performClick();
        dialog().findViewById(R.id.dialog_confirm).performClick();
        settle(add::isFinishing);
        assertTrue(add.isFinishing());
        File trip = new File(app.gallery.StoragePaths.getAlbumDir(), "Trip");
        assertTrue(new File(trip, "beach.jpg").exists() && new File(trip, "hills.jpg").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/beach.jpg").exists());
        // Back on the Albums tab, the new album shows with its two pictures.
        settle(() -> albumCover(main, "Trip") != null);
        assertNotNull(albumCover(main, "Trip"));
    }

    @Test
    public void newAlbumNameChecksRefuseEmptyIllegalAndExistingNames() throws Exception {
        sameStorageRoot();
        GalleryTestEnv.picture(app.gallery.StoragePaths.getAlbumRelativePath().substring(1) + "/Taken", "t.jpg", Color.GRAY, 1);
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarAdd).performClick();
        GalleryTestEnv.idle(500);
        click(root(dialog()), "Create album");
        Dialog names = dialog();
        EditText input = names.findViewById(R.id.input_folder_name);
        String[][] cases = {{"  ", "The name can't be empty"}, {".hidden", "A name can't start with a dot"},
                {"Taken", "A file with this name already exists"}};
        for (String[] refused : cases) {
            input.setText(refused[0]);
            names.findViewById(R.id.text_positive).performClick();
            settle();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertTrue(names.isShowing());
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
        // A name with an illegal character is not let in.
        input.setText("");
        input.append("a/b");
        assertEquals("", input.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Names can't contain"));
    }

    private static void selectAlbum(Activity main, String name) {
        albumCover(main, name).performLongClick();
        GalleryTestEnv.idle(1000);
    }

    @Test
    public void renameAlbum() throws Exception {
        Activity main = albumsTab();
        selectAlbum(main, "Holiday");
        main.findViewById(R.id.actionRename).performClick();
        GalleryTestEnv.idle(500);
        Dialog rename = dialog();
        ((EditText) rename.findViewById(app.resources.ResourceIds.dialogEdit)).setText("  ");
        rename.findViewById(app.resources.ResourceIds.dialogPositive).performClick();
        assertEquals("Enter an album name", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(app.resources.ResourceIds.dialogEdit)).setText("Saved");
        rename.findViewById(app.resources.ResourceIds.dialogPositive).performClick();
        settle(() -> albumCover(main, "Saved") != null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Saved/beach.jpg").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/beach.jpg").exists());
        assertNotNull(albumCover(main, "Saved"));
    }

    @Test
    public void deleteAlbumPictures() throws Exception {
        Activity main = albumsTab();
        selectAlbum(main, "Holiday");
        main.findViewById(R.id.actionDelete).performClick();
        settle();
        settle(() -> albumCover(main, "Holiday") == null);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/beach.jpg").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").exists());
        assertEquals(null, albumCover(main, "Holiday"));
        assertNotNull(albumCover(main, "Camera"));
    }

    @Test
    public void pinAndUnpinAlbum() throws Exception {
        Activity main = albumsTab();
        albumAction(main, "Holiday", "Pin to top");
        settle();
        List<String> list = texts(main.findViewById(R.id.recyclerView));
        assertTrue(list.toString(), list.indexOf("Holiday") < list.indexOf("Camera"));
        View row = ((RecyclerView) main.findViewById(R.id.recyclerView)).findContainingItemView(albumCover(main, "Holiday"));
        assertTrue(row.findViewById(R.id.idPinIcon).isShown());
        // A pinned album offers unpin, which puts it back in its place.
        albumAction(main, "Holiday", "Unpin");
        settle();
        list = texts(main.findViewById(R.id.recyclerView));
        assertTrue(list.toString(), list.indexOf("Holiday") > list.indexOf("Camera"));
    }

    @Test
    public void reorderAlbumsByDragging() throws Exception {
        Activity main = albumsTab();
        RecyclerView albums = main.findViewById(R.id.recyclerView);
        List<String> before = texts(albums);
        // The long press picks the album up; the touch helper's callback moves it over the first
        // album and drops it there.
        View dragged = albumCover(main, "Downloads");
        dragged.performLongClick();
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < albums.getItemDecorationCount(); i++) {
            if (albums.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                callback = (ItemTouchHelper.Callback) field.get(albums.getItemDecorationAt(i));
            }
        }
        RecyclerView.ViewHolder from = albums.findContainingViewHolder(dragged);
        RecyclerView.ViewHolder to = albums.findContainingViewHolder(albumCover(main, before.get(4)));
        assertTrue(callback.onMove(albums, from, to));
        callback.clearView(albums, from);
        settle();
        // A fresh main screen shows the new order.
        main.finish();
        Activity again = GalleryTestEnv.launch();
        ((ViewPager) again.findViewById(R.id.main_view_pager)).setCurrentItem(1, false);
        settle();
        List<String> after = texts(again.findViewById(R.id.recyclerView));
        assertEquals(after.toString(), "Downloads", after.get(4));
        assertTrue(after.indexOf(before.get(4)) > 4);
    }

    @Test
    public void sortAndViewTheAlbumList() throws Exception {
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarMore).performClick();
        GalleryTestEnv.idle(500);
        popup("Sort");
        assertEquals(List.of("Sort by", "Default", "Custom order", "Name", "Path", "Size", "Date modified", "Date taken",
                "Random", "Ascending", "Descending", "Cancel", "OK"), texts(root(dialog())));
        dialog().findViewById(app.resources.ResourceIds.sort_name).performClick();
        dialog().findViewById(app.resources.ResourceIds.dialog_confirm).performClick();
        settle();
        List<String> list = texts(main.findViewById(R.id.recyclerView));
        assertTrue(list.toString(), list.indexOf("Camera") < list.indexOf("Downloads")
                && list.indexOf("Downloads") < list.indexOf("Holiday"));
        // Columns of the album list: two a row.
        RecyclerView albums = main.findViewById(R.id.recyclerView);
        main.findViewById(R.id.toolbarMore).performClick();
        GalleryTestEnv.idle(500);
        popup("View options");
        click(root(dialog()), "2 columns");
        click(root(dialog()), "OK");
        settle();
        assertEquals(8, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        // One column: the list view, one album a row.
        main.findViewById(R.id.toolbarMore).performClick();
        GalleryTestEnv.idle(500);
        popup("View options");
        click(root(dialog()), "1 column");
        click(root(dialog()), "OK");
        settle();
        View camera = albumCover(main, "Camera");
        assertTrue(albums.findContainingItemView(camera).getWidth() > albums.getWidth() / 2);
    }

    /** The album or group row named name that the database holds. */
    private static com.prisario.gallery.entity.GroupEntity row(String name) {
        for (com.prisario.gallery.entity.GroupEntity group : app.gallery.db.DataManager.getInstance().getAlbumSettings()) {
            if (name.equals(group.getBucketName())) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void groupOfAlbumsCreatedFilledAndEmptied() throws Exception {
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarAdd).performClick();
        GalleryTestEnv.idle(500);
        click(root(dialog()), "Create group");
        Dialog name = dialog();
        ((EditText) find(root(name), v -> v instanceof EditText)).setText(" ");
        click(root(name), "OK");
        assertEquals("Enter a group name", ShadowToast.getTextOfLatestToast());
        ((EditText) find(root(name), v -> v instanceof EditText)).setText("Family");
        click(root(name), "OK");
        RecyclerView albums = main.findViewById(R.id.recyclerView);
        settle(() -> texts(albums).contains("Family"));
        assertTrue(row("Family").isGroup());
        // The group opens empty; its "Add albums" screen files the chosen Holiday into it.
        click(albums, "Family");
        Activity group = next(main);
        assertTrue(texts(root(group)).contains("Nothing to show"));
        click(root(group), "Add albums");
        Activity add = next(group);
        settle(() -> texts(root(add)).contains("Holiday"));
        click(root(add), "Holiday");
        assertTrue(texts(root(add)).contains("1 selected"));
        add.findViewById(app.resources.ResourceIds.header_confirm).performClick();
        settle(() -> texts(root(group)).contains("Holiday"));
        assertEquals(List.of("Family", "1 album", "Holiday", "2"), texts(root(group)).subList(1, 5));
        assertEquals(row("Family").getGroupId(), row("Holiday").getParentId());
        // The Albums tab reloads in the background.
        settle(() -> !texts(albums).contains("Holiday"));
        assertTrue(texts(albums).contains("Family") && !texts(albums).contains("Holiday"));
        // Out again: Holiday selected, "Group or ungroup" moves it to the top level.
        View holiday = find(root(group), v -> v instanceof TextView && "Holiday".equals(((TextView) v).getText().toString()));
        grid(group).findContainingItemView(holiday).performLongClick();
        group.findViewById(R.id.share_btn).performClick();
        GalleryTestEnv.idle(500);
        popup("Group or ungroup");
        Activity out = next(group);
        settle(() -> texts(root(out)).contains("Move to No group"));
        assertTrue(texts(root(out)).contains("Move to No group"));
        click(root(out), "Confirm");
        settle(() -> texts(root(group)).contains("Nothing to show") && texts(albums).contains("Holiday"));
        assertEquals(0, row("Holiday").getParentId());
        assertTrue(texts(root(group)).contains("Nothing to show") && texts(albums).contains("Holiday"));
    }

    /** The colour in the middle of view, as the screen shows it. */
    private static int colorOf(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return GalleryTestEnv.screenshot(activity).getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static void coverMenu(Activity main, String album, String entry) {
        selectAlbum(main, album);
        main.findViewById(R.id.actionMore).performClick();
        GalleryTestEnv.idle(500);
        popup("Change cover");
        popup(entry);
    }

    @Test
    public void albumCoverChangedAndReset() throws Exception {
        Activity main = albumsTab();
        // Holiday shows its newest picture (blue or yellow: both were taken in one second) until
        // the other one is chosen as its cover.
        settle(() -> near(Color.YELLOW, colorOf(main, albumCover(main, "Holiday")))
                || near(Color.BLUE, colorOf(main, albumCover(main, "Holiday"))));
        int newest = near(Color.BLUE, colorOf(main, albumCover(main, "Holiday"))) ? Color.BLUE : Color.YELLOW;
        int chosen = newest == Color.BLUE ? Color.YELLOW : Color.BLUE;
        coverMenu(main, "Holiday", "Set cover");
        Activity covers = next(main);
        // The pictures show once the screen's load is done.
        View[] picture = new View[1];
        settle(() -> grid(covers) != null && (picture[0] = find(grid(covers),
                v -> v.getParent() == grid(covers) && near(chosen, colorOf(covers, v)))) != null);
        PreviewTest.tap(picture[0]);
        settle(covers::isFinishing);
        settle(() -> near(chosen, colorOf(main, albumCover(main, "Holiday"))));
        assertTrue(row("Holiday").getCoverPath().endsWith(chosen == Color.BLUE ? "/Holiday/beach.jpg" : "/Holiday/hills.jpg"));
        assertTrue(near(chosen, colorOf(main, albumCover(main, "Holiday"))));
        // Reset: the newest picture again.
        coverMenu(main, "Holiday", "Restore");
        settle(() -> near(newest, colorOf(main, albumCover(main, "Holiday"))));
        assertEquals("", row("Holiday").getCoverPath());
        assertTrue(near(newest, colorOf(main, albumCover(main, "Holiday"))));
    }

    @Test
    public void shortcutOpensTheAlbum() throws Exception {
        Activity main = albumsTab();
        albumAction(main, "Holiday", "Add to home screen");
        List<android.content.pm.ShortcutInfo> pinned =
                main.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Holiday", pinned.get(0).getShortLabel().toString());
        // The launcher starts the shortcut's intent: the album screen opens on Holiday's pictures.
        main.finish();
        Activity album = GalleryTestEnv.start(pinned.get(0).getIntent());
        String day = new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 40 * GalleryTestEnv.DAY));
        assertEquals("AlbumImageActivity", album.getClass().getSimpleName());
        assertFalse(album.isFinishing());
        assertTrue(texts(root(album)).toString(), texts(root(album)).containsAll(List.of("Holiday", day)));
    }

    /** Selects the album on the Albums tab and picks entry from its more menu. */
    private static void albumAction(Activity main, String album, String entry) {
        selectAlbum(main, album);
        main.findViewById(R.id.actionMore).performClick();
        GalleryTestEnv.idle(500);
        popup(entry);
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void hideAlbumFromGalleryAndShowItAgain() throws Exception {
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarMore).performClick();
        GalleryTestEnv.idle(500);
        popup("Hidden albums");
        Activity hidden = next(main);
        settle(() -> texts(root(hidden)).contains("Holiday"));
        // Hiding Holiday marks its folder: it leaves the Albums tab and its pictures the Photos tab.
        click(root(hidden), "Holiday");
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday");
        assertTrue(new File(folder, ".nomedia").exists());
        settle(() -> albumCover(main, "Holiday") == null);
        assertEquals(null, albumCover(main, "Holiday"));
        assertNotNull(albumCover(main, "Camera"));
        assertEquals(null, app.gallery.db.DataManager.getInstance().findImageByPath(new File(folder, "beach.jpg").getPath()));
        // The Photos tab has no day of Holiday's pictures left.
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(0, false);
        settle();
        String holidayDay = new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 40 * GalleryTestEnv.DAY));
        assertFalse(texts(root(main)).toString(), texts(root(main)).contains(holidayDay));
        pager.setCurrentItem(1, false);
        // Shown again: back in the Albums tab.
        click(root(hidden), "Holiday");
        assertFalse(new File(folder, ".nomedia").exists());
        settle(() -> albumCover(main, "Holiday") != null);
        assertNotNull(albumCover(main, "Holiday"));
    }

    @Test
    public void albumDetailsShowNamePathCountAndDates() throws Exception {
        Activity main = albumsTab();
        albumAction(main, "Holiday", "Album details");
        Activity details = next(main);
        settle(() -> texts(root(details)).contains("Items"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday");
        long size = new File(folder, "beach.jpg").length() + new File(folder, "hills.jpg").length();
        String day = new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() - 40 * GalleryTestEnv.DAY));
        assertEquals(List.of("Details", "Name", "Holiday", "Path", folder.getPath(), "Items", "2",
                "Size", android.text.format.Formatter.formatFileSize(details, size), "Dates", day), texts(root(details)));
    }

    @Test
    public void videosTileShowsAllVideosOrTheirAlbums() throws Exception {
        sameStorageRoot();
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/Clips/clip.mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[4096]);
        Activity main = albumsTab();
        click(main.findViewById(R.id.recyclerView), "Videos");
        Activity videos = next(main);
        settle();
        // All videos: the one video and none of the five pictures.
        assertEquals(1, grid(videos).getAdapter().getItemCount());
        // View as albums: the folder albums other than the built-in ones, Clips among them; the
        // choice is kept.
        videos.findViewById(app.resources.ResourceIds.toolbar_more).performClick();
        GalleryTestEnv.idle(500);
        popup("View as");
        dialog().findViewById(R.id.toggle_second_layout).performClick();
        dialog().findViewById(R.id.button_positive).performClick();
        settle();
        assertFalse(app.gallery.AppSettings.getInstance().isVideoAlbumShowType());
        assertTrue(texts(root(videos)).toString(), texts(root(videos)).containsAll(List.of("Clips", "1")));
        click(root(videos), "Clips");
        Activity album = next(videos);
        assertEquals("AlbumImageActivity", album.getClass().getSimpleName());
        assertTrue(texts(root(album)).contains("Clips"));
    }

    @Test
    public void createAlbumMovesPictureChosenInPicturesTab() throws Exception {
        Activity main = albumsTab();
        main.findViewById(R.id.toolbarAdd).performClick();
        GalleryTestEnv.idle(500);
        click(root(dialog()), "Create album");
        ((EditText) dialog().findViewById(R.id.input_folder_name)).setText("Best");
        dialog().findViewById(R.id.text_positive).performClick();
        Activity add = next(main);
        settle();
        // The pictures tab, newest first: the last cell is the oldest picture, Download's; its
        // check corner chooses it.
        List<View> cells = new java.util.ArrayList<>();
        find(root(add), v -> {
            if (v.isShown() && v instanceof widget.CheckableImageView) {
                cells.add(v);
            }
            return false;
        });
        View cell = cells.get(cells.size() - 1);
        long now = android.os.SystemClock.uptimeMillis();
        float x = cell.getWidth() - 5;
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, 5, 0));
        GalleryTestEnv.idle(500);
        assertTrue(texts(root(add)).contains("1 selected"));
        // Confirmed without keeping the originals: the picture moves into the new album.
        add.findViewById(R.id.select_confirm).performClick();
        GalleryTestEnv.idle(500);
        dialog().findViewById(R.id.dialog_confirm).performClick();
        settle(add::isFinishing);
        File moved = new File(new File(app.gallery.StoragePaths.getAlbumDir(), "Best"), "saved.jpg");
        assertTrue(moved.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/saved.jpg").exists());
        settle(() -> albumCover(main, "Best") != null);
        assertNotNull(app.gallery.db.DataManager.getInstance().findImageByPath(moved.getPath()));
        assertNotNull(albumCover(main, "Best"));
        assertEquals(null, albumCover(main, "Downloads"));
    }

    /** The device's geocoder, knowing three towns by their latitude. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setLocality(latitude > 50 ? "Berlin" : latitude > 47 ? "Paris" : "Lyon");
            place.setCountryName(latitude > 50 ? "Germany" : "France");
            return List.of(place);
        }
    }

    /** A picture taken at a position. */
    static File locatedPicture(String name, double latitude, int daysAgo) throws Exception {
        File file = GalleryTestEnv.picture("DCIM/Camera", name, Color.CYAN, daysAgo);
        long modified = file.lastModified();
        ExifInterface exif = new ExifInterface(file);
        exif.setLatLong(latitude, 2.35);
        exif.saveAttributes();
        file.setLastModified(modified);
        return file;
    }

    @Test
    @Config(shadows = TownGeocoder.class)
    public void placesTileListsCountriesAndTownsSortedAndOpensOne() throws Exception {
        sameStorageRoot();
        locatedPicture("paris1.jpg", 48.85, 1);
        locatedPicture("paris2.jpg", 48.86, 2);
        locatedPicture("lyon.jpg", 45.76, 3);
        locatedPicture("berlin.jpg", 52.52, 4);
        Activity main = albumsTab();
        click(main.findViewById(R.id.recyclerView), "Places");
        Activity places = next(main);
        // Each country, then its towns; by name at first.
        List<String> list = texts(root(places));
        assertTrue(list.toString(), list.indexOf("France") < list.indexOf("Lyon") && list.indexOf("Lyon") < list.indexOf("Paris")
                && list.indexOf("Paris") < list.indexOf("Germany") && list.indexOf("Germany") < list.indexOf("Berlin"));
        // By number of pictures: Paris before Lyon.
        places.findViewById(R.id.action_more).performClick();
        GalleryTestEnv.idle(500);
        popup("Sort");
        dialog().findViewById(app.resources.ResourceIds.sort_second_layout).performClick();
        dialog().findViewById(app.resources.ResourceIds.dialog_ok).performClick();
        settle();
        list = texts(root(places));
        assertTrue(list.toString(), list.indexOf("Paris") < list.indexOf("Lyon"));
        // A town opens with its own pictures: those of one and two days ago, not Lyon's.
        click(root(places), "Paris");
        Activity paris = next(places);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MMM d, yyyy", Locale.US);
        list = texts(root(paris));
        for (int daysAgo = 1; daysAgo <= 3; daysAgo++) {
            String date = day.format(new java.util.Date(System.currentTimeMillis() - daysAgo * GalleryTestEnv.DAY));
            assertEquals(list.toString(), daysAgo < 3, list.contains(date));
        }
    }
}
