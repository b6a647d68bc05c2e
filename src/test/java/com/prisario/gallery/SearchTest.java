/*
 * Robolectric tests of the search screen and the actions on what it finds. openSearch prepares the
 * sample media and opens search on top of main. type puts a query in the search field and fires
 * the keyboard's search action. The results are read from the GroupAdapter2 of rv_result_grid.
 * cell finds laid-out album or picture cells, longPress selects them, and text clicks drive the
 * action bars, menus and dialogs. Assertions check adapter counts, started intents, history chips
 * and files on disk.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SearchAlbumImageActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gallery.AppSettings;
import app.gallery.adapter.GroupAdapter2;
import app.gallery.db.DataManager;

/** The search screen: results in their sections, the search history, and the actions on selected results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SearchTest extends GalleryTestEnv.AppTest {

    /** Pictures by name and albums by name, each in its collapsible section; an album opens its search album screen. */
    @Test
    public void searchShowsSectionsAndOpensAlbum() throws Exception {
        // Fourteen pictures named IMG_0 to IMG_13, each drawn in a different shade, give the
        // Pictures section more results than it shows collapsed.
        for (int i = 0; i < 14; i++) {
            GalleryTestEnv.picture("DCIM/Camera", "IMG_" + i + ".jpg", Color.rgb(10 * i, 80, 80), 1);
        }
        Activity search = openSearch();
        type(search, "IMG");
        RecyclerView grid = grid(search);
        GroupAdapter2 adapter = (GroupAdapter2) grid.getAdapter();
        // getImageCount counts every match, including results the collapsed section does not show.
        assertEquals(14, adapter.getImageCount());
        assertTrue(GalleryTestEnv.visibleTexts(grid).contains("Pictures"));
        int shown = adapter.getItemCount();
        click(search, "Show all");
        // Expanding adds exactly two items to the adapter, and "Show less" takes them away again.
        assertEquals(shown + 2, adapter.getItemCount());
        click(search, "Show less");
        assertEquals(shown, adapter.getItemCount());

        // A query chip reads as the query, two spaces and a multiplication sign; clicking it
        // clears that query.
        click(search, "IMG  \u00D7");
        type(search, "nowhere");
        // A query that matches nothing shows the no-result layout instead of the grid.
        assertTrue(search.findViewById(R.id.layout_no_result).isShown());
        click(search, "nowhere  \u00D7");
        type(search, "Holiday");
        assertTrue(GalleryTestEnv.visibleTexts(grid).contains("Albums"));
        View album = cell(grid, adapter, true);
        album.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchAlbumImageActivity.class.getName(), next.getComponent().getClassName());
        Activity albumScreen = GalleryTestEnv.start(next);
        assertTrue(GalleryTestEnv.visibleTexts(albumScreen.getWindow().getDecorView()).contains("Holiday"));

        // A long press on the same album selects it instead of opening it and brings up the album
        // bar.
        album.performLongClick();
        GalleryTestEnv.idle(1000);
        assertEquals(1, adapter.getSelectedList().size());
        assertTrue(search.findViewById(R.id.layout_album_bar).isShown());
    }

    /** A search is kept as a history chip; tapping the chip searches again; clearing empties the history. */
    @Test
    public void historyChipsSearchAgainAndClear() throws Exception {
        Activity search = openSearch();
        type(search, "beach");
        // Back from a result returns to the history view, where the query just run now appears as
        // a chip.
        search.onBackPressed();
        settle();
        ViewGroup chips = search.findViewById(R.id.flex_search_history);
        // The newest search is the first chip.
        TextView newest = chips.getChildAt(0).findViewById(R.id.tv_search_key);
        assertEquals("beach", newest.getText().toString());
        // Tapping the chip runs its search again, which finds only beach.jpg.
        chips.getChildAt(0).performClick();
        settle();
        GroupAdapter2 adapter = (GroupAdapter2) grid(search).getAdapter();
        assertEquals(1, adapter.getImageCount());
        assertEquals("beach.jpg", new File(adapter.getImageList().get(0).getPath()).getName());
        search.onBackPressed();
        settle();
        // Clearing needs the OK in the confirmation dialog. Afterwards the chips are gone and the
        // clear link is hidden.
        click(search, "Clear search history");
        click(search, "OK");
        assertEquals(0, chips.getChildCount());
        assertFalse(search.findViewById(R.id.tv_clear_search_history).isShown());
        // A new search screen also starts with no chips, so the clear outlasts the screen that
        // made it.
        Activity again = GalleryTestEnv.start(new Intent(search, SearchActivity.class));
        settle();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.flex_search_history)).getChildCount());
    }

    /** The picture bar and its more menu act on the selected picture. */
    @Test
    public void pictureActions() throws Exception {
        Activity search = openSearch();
        // The Hide action later in this test runs with this password set.
        AppSettings.getInstance().setPassword("1234");
        type(search, "IMG");
        RecyclerView grid = grid(search);
        GroupAdapter2 adapter = (GroupAdapter2) grid.getAdapter();
        // Two of the sample pictures match "IMG".
        assertEquals(2, adapter.getImageCount());
        longPress(cell(grid, adapter, false));
        assertEquals(1, adapter.getImageSelector().getSelectedItems().size());
        assertTrue(search.findViewById(R.id.layout_image_bar).isShown());
        click(search, "More");
        click(search, "Add to favorites");
        assertTrue(adapter.getImageList().get(0).isFavorite());

        // The picture is selected again for the menu, which now offers "Remove from favorites"
        // because the picture is a favourite.
        longPress(cell(grid, adapter, false));
        click(search, "More");
        assertNotNull(GalleryTestEnv.findText(search, "Remove from favorites"));
        click(search, "Details");
        assertEquals(DetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        click(search, "More");
        click(search, "Copy to album");
        // The default is the opposite of the expected value, so a missing extra fails both the
        // copy check and the move check.
        assertTrue(shadowOf(search).getNextStartedActivity().getBooleanExtra("is_copy", false));
        click(search, "More");
        click(search, "Move to album");
        Intent move = shadowOf(search).getNextStartedActivity();
        assertEquals(MoveToAlbumActivity.class.getName(), move.getComponent().getClassName());
        assertFalse(move.getBooleanExtra("is_copy", true));
        search.onBackPressed();
        settle();

        // The path is taken before hiding, because the hidden picture leaves the adapter list.
        File hidden = new File(adapter.getImageList().get(0).getPath());
        longPress(cell(grid, adapter, false));
        click(search, "Hide");
        assertFalse(hidden.exists());
        settle();
        assertEquals(1, adapter.getImageCount());

        // After the hide, the remaining match is at index 0, and deleting it leaves no pictures.
        File deleted = new File(adapter.getImageList().get(0).getPath());
        longPress(cell(grid, adapter, false));
        click(search, "Delete");
        assertFalse(deleted.exists());
        assertEquals(0, adapter.getImageCount());
    }

    /** The album bar: details, rename, delete and hide act on the selected album. */
    @Test
    public void albumActions() throws Exception {
        Activity search = openSearch();
        AppSettings.getInstance().setPassword("1234");
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        type(search, "Holiday");
        RecyclerView grid = grid(search);
        GroupAdapter2 adapter = (GroupAdapter2) grid.getAdapter();
        longPress(cell(grid, adapter, true));
        assertTrue(search.findViewById(R.id.layout_album_bar).isShown());
        click(search, "Details");
        assertEquals(DetailAlbumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        click(search, "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEdit)).setText(" ");
        dialog.findViewById(R.id.dialogPositive).performClick();
        settle();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialogEdit)).setText("Seaside");
        dialog.findViewById(R.id.dialogPositive).performClick();
        settle();
        // The Holiday folder under Pictures is renamed on disk, so Seaside is the only entry left
        // there.
        assertEquals("[Seaside]", Arrays.toString(pictures.list()));

        click(search, "Holiday  \u00D7");
        type(search, "Seaside");
        longPress(cell(grid, adapter, true));
        click(search, "Delete");
        // Deleting the album empties its folder but leaves the folder itself, and the album drops
        // out of the results.
        assertEquals(0, new File(pictures, "Seaside").list().length);
        assertEquals(0, adapter.getAlbumCount());

        click(search, "Seaside  \u00D7");
        type(search, "Download");
        longPress(cell(grid, adapter, true));
        click(search, "Hide");
        // Hiding the Download album moves its picture away from that path.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/saved.jpg").exists());
    }

    /** A user's group of albums is found by its name in the Collections section and opens as an album. */
    @Test
    public void groupFoundInCollections() throws Exception {
        Activity search = openSearch();
        // Holiday is moved into the new group by bucket name, so the group can be found by its own
        // name.
        GroupEntity trips = new GroupEntity(0, "Trips");
        DataManager.getInstance().createGroup(trips, null);
        for (GroupEntity album : DataManager.getInstance().getAlbums()) {
            if ("Holiday".equals(album.getBucketName())) {
                DataManager.getInstance().moveToGroup(Collections.singletonList(album), trips);
            }
        }
        type(search, "Trips");
        RecyclerView grid = grid(search);
        GroupAdapter2 adapter = (GroupAdapter2) grid.getAdapter();
        assertEquals(1, adapter.getCollectionCount());
        // The Collections header, its count, the expand link, then the group's cell with its name
        // and number.
        assertEquals("[Collections, (1), Show all, Trips, 2]", GalleryTestEnv.visibleTexts(grid).toString());
        // Position 1 is the group's cell, which opens the same search album screen as an album.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchAlbumImageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A finger held on the view past the long-press time. */
    private static void longPress(View view) throws Exception {
        // idle(1000) between down and up lets the long-press timeout fire on the looper, and the
        // up event is dated to match.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        GalleryTestEnv.idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    private static Activity openSearch() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity main = GalleryTestEnv.launch();
        Activity search = GalleryTestEnv.start(new Intent(main, SearchActivity.class));
        settle();
        return search;
    }

    /** Types text into the search field and submits it, as the keyboard's search key does. */
    private static void type(Activity activity, String text) throws Exception {
        // The first EditText inside search_view is used, and onEditorAction with IME_ACTION_SEARCH
        // triggers the same listener as the keyboard's search key.
        EditText input = find(activity.findViewById(R.id.search_view), EditText.class);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_result_grid);
    }

    /** The first album (true) or picture (false) cell laid out in the results. */
    private static View cell(RecyclerView grid, GroupAdapter2 adapter, boolean album) {
        // A picture cell is an item that is none of title, album, folder or collection. The
        // matching cell must be laid out, since findViewHolderForAdapterPosition has no holder for
        // items off screen. When no item matches, null is returned.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (album ? adapter.isAlbumItem(i) : !adapter.isTitleItem(i) && !adapter.isAlbumItem(i)
                    && !adapter.isFolderItem(i) && !adapter.isCollectionItem(i)) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) throws Exception {
        View view = GalleryTestEnv.findText(activity, text);
        // A missing label fails with the activity's visible texts in the message.
        assertNotNull(text + " in " + GalleryTestEnv.visibleTexts(activity.getWindow().getDecorView()), view);
        view.performClick();
        settle();
    }

    private static void settle() throws InterruptedException {
        // Five rounds of a 200 ms sleep and idle(500) give background work time to finish before
        // the next step.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            GalleryTestEnv.idle(500);
        }
    }

    /**
     * Depth-first preorder search that returns the first view of the class, or null when there is
     * none.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
