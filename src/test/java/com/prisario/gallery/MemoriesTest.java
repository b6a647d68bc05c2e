/*
 * Drives the memories feature through its screens under Robolectric: the memories tab, the full
 * list, the player, the picture manager, the cover chooser, the rename and delete dialogs and the
 * share dialog. Most tests start from the helpers at the end. pictures() clears stored memory keys
 * and writes nine pictures, memoriesTab() launches the app and opens its third navigation tab, and
 * play() opens the recent-month memory in MemoryPreviewActivity. Results are checked in views and
 * in DataManager's saved stories, or in the list AlbumHelper merges, read through saved() and
 * merged(). settle() alternates real sleeps with looper idling so that background work lands
 * before each assertion.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.module.story.entity.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.album.AlbumHelper;
import app.gallery.db.DataManager;
import app.story.StoryTypes;

/**
 * Memories: made from the pictures in storage and listed, played with music, managed (pictures,
 * cover, name, deletion) and shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MemoriesTest extends GalleryTestEnv.AppTest {

    @Test
    public void memoriesAreMadeFromPicturesAndListed() throws Exception {
        // Saved stories are read only after memoriesTab() has launched the app and settled, so the
        // ids below are the memories built from the pictures of pictures().
        Activity main = memoriesTab();
        List<Integer> ids = new ArrayList<>();
        // Every saved story's id is collected; the full list opened later must show exactly this
        // many rows, so the list and the store must hold the same set.
        for (Story story : DataManager.getInstance().getSavedStories()) {
            ids.add(story.getStoryId());
        }
        // by year, the best day of the week, this month, and the same day a year ago
        assertTrue(ids.toString(), ids.contains(StoryTypes.TYPE_YEAR_START));
        assertTrue(ids.toString(), ids.contains(StoryTypes.TYPE_WEEK_BEST_DAY));
        assertTrue(ids.toString(), ids.contains(StoryTypes.TYPE_RECENT_MONTH));
        assertTrue(ids.toString(), ids.contains(StoryTypes.TYPE_SAME_DATE));
        // the tab shows the newest five; "more" lists them all
        RecyclerView header = main.findViewById(R.id.story_recycler);
        // The header holds exactly five items even though at least the four types asserted above
        // are saved, so a change to its cap fails here.
        assertEquals(5, header.getAdapter().getItemCount());
        // A non-empty visible text list shows that the items are bound with titles, not only
        // counted by the adapter.
        assertTrue(GalleryTestEnv.visibleTexts(header).size() > 0);
        // and pictures of days gone by, the year-old ones among them
        RecyclerView images = main.findViewById(R.id.image_recycler);
        // isShown is true only when the title and every parent are visible, so this catches a
        // hidden section as well as a hidden title.
        assertTrue(main.findViewById(R.id.image_title).isShown());
        assertTrue(images.getAdapter().getItemCount() > 0);
        // a tap on the tab's scrolling content starts and stops a nested scroll
        View content = (View) main.findViewById(R.id.story_content).getParent();
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 300, 0));
        // Lets 300 ms of posted main-looper work run after the tap before the "more" click.
        GalleryTestEnv.idle(300);
        main.findViewById(R.id.story_more).performClick();
        // The click only records an intent in the shadow activity; GalleryTestEnv.start launches
        // it so the full list can be inspected.
        Activity all = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        // One row per saved story: with, for example, seven ids the adapter must report seven
        // items.
        assertEquals(ids.size(), list.getAdapter().getItemCount());
        // select mode, from the menu, and out again by its close button
        all.findViewById(R.id.menuMore).performClick();
        // clickMenu picks the first row of the latest popup whose text starts with "Select".
        clickMenu("Select");
        ViewFlipper flipper = all.findViewById(R.id.viewFlipper);
        // The flipper shows child 1 while select mode is on and child 0 once it is closed.
        assertEquals(1, flipper.getDisplayedChild());
        // Idles past the flipper's switch before the close button is clicked.
        GalleryTestEnv.idle(600);
        all.findViewById(R.id.selectClose).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // A tap on the first row opens MemoryPreviewActivity; only the started intent's class is
        // checked, nothing is launched.
        list.getChildAt(0).performClick();
        assertEquals(MemoryPreviewActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    /** Located pictures make the trip, season and place memories, named after their town. */
    @Test
    @Config(shadows = AlbumsTest.TownGeocoder.class)
    public void placeMemoriesFromLocatedPictures() throws Exception {
        // pictures() clears other stored keys but not "_story_address", so it is removed here
        // before the located pictures are written.
        prefs.MusicSettings.getInstance().remove("_story_address");
        // Sets up the device before the located pictures exist. memoriesTab() below calls
        // pictures(), which adds the nine plain pictures on top of these thirty.
        GalleryTestEnv.device(false);
        for (int i = 0; i < 30; i++) {
            // Two groups of fifteen at two latitudes; the last argument is 2 + i / 15, so trip_14
            // gets 2 and trip_15 gets 3.
            AlbumsTest.locatedPicture("trip_" + i + ".jpg", i < 15 ? 48.85 : 45.76, 2 + i / 15);
        }
        Activity main = memoriesTab();
        List<Integer> ids = new ArrayList<>();
        for (Story story : DataManager.getInstance().getSavedStories()) {
            ids.add(story.getStoryId());
        }
        // All five place-based types must be saved; the message names the missing type and the ids
        // that were found.
        for (int type : new int[]{StoryTypes.TYPE_TRIP_START, StoryTypes.TYPE_SEASON_START, StoryTypes.TYPE_ADDRESS_DAY_START,
                StoryTypes.TYPE_ADDRESS_MONTH_START, StoryTypes.TYPE_ADDRESS_YEAR_START}) {
            assertTrue(type + " in " + ids, ids.contains(type));
        }
        main.findViewById(R.id.story_more).performClick();
        Activity all = GalleryTestEnv.start(shadowOf(main).getNextStartedActivity());
        settle();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Only bound rows have views, so each position is scrolled into view and idled before its
        // visible titles are added; a title may be collected more than once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            GalleryTestEnv.idle(100);
            titles.addAll(GalleryTestEnv.visibleTexts(list));
        }
        // One title must equal "Paris" exactly, while "Lyon" only has to appear inside some title.
        assertTrue(titles.toString(), titles.contains("Paris") && titles.stream().anyMatch(t -> t.contains("Lyon")));
    }

    @Test
    public void playsByItselfWithMusicPausesJumpsAndReplays() throws Exception {
        // play() opens the recent-month memory, whose six recent pictures give the pager its six
        // pages.
        Activity play = play();
        ViewPager pager = play.findViewById(R.id.store_view_pager);
        ImageView playButton = play.findViewById(R.id.play_view);
        int count = pager.getAdapter().getCount();
        assertEquals(6, count);
        // icon() returns the resource the drawable was created from, so the pause icon here means
        // the show plays on its own from the start.
        assertEquals(R.drawable.ic_pause, icon(playButton));
        playButton.performClick();
        // Each click is followed by 600 ms of idling so the icon change has run before it is read.
        GalleryTestEnv.idle(600);
        assertEquals(R.drawable.ic_play, icon(playButton));
        playButton.performClick();
        GalleryTestEnv.idle(600);
        assertEquals(R.drawable.ic_pause, icon(playButton));
        // the thumbnail strip jumps
        RecyclerView strip = play.findViewById(R.id.thumb_recycler_view);
        // A tap on the strip's third thumbnail, adapter position 2, moves the pager straight to
        // page 2.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        // the grid sheet opens over the show and jumps
        play.findViewById(R.id.preview_toggle_controls).performClick();
        GalleryTestEnv.idle(300);
        View sheet = play.findViewById(R.id.memory_report_sheet_container);
        // A translation of 0 means the sheet is fully in view.
        assertEquals(0f, sheet.getTranslationY(), 0f);
        RecyclerView grid = play.findViewById(R.id.bottom_report_recycler_view);
        // The grid cell gets real touch events at its centre; after it the pager is on page 1 and
        // the sheet is translated down by its own height, out of view.
        tap(grid.findViewHolderForAdapterPosition(1).itemView, 0.5f, 0.5f);
        GalleryTestEnv.idle(300);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(sheet.getHeight(), sheet.getTranslationY(), 0f);
        // it goes on by itself to the end panel, which replays it
        View panel = play.findViewById(R.id.storyPreviewContainer);
        // Polls at most 40 times 500 ms, 20 s of looper time, for the end panel, stopping as soon
        // as it shows.
        for (int i = 0; i < 40 && panel.getVisibility() != View.VISIBLE; i++) {
            GalleryTestEnv.idle(500);
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The show stops on its last page: with six pages that is index 5.
        assertEquals(count - 1, pager.getCurrentItem());
        RecyclerView panelList = play.findViewById(R.id.storyRecyclerView);
        // Replay is started from the image of the panel's first row, not from the row itself.
        panelList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.currentStoryImage).performClick();
        GalleryTestEnv.idle(100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        // After 4 s of looper time the pager has left page 0, which shows autoplay runs again
        // after the replay.
        GalleryTestEnv.idle(4000);
        assertTrue(pager.getCurrentItem() > 0);
    }

    @Test
    public void ownMusicOrNone() throws Exception {
        Activity play = play();
        Story story = ((MemoryPreviewActivity) play).getStory();
        // The bundled asset is copied to external storage so the picked Uri points to a real audio
        // file.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.ogg");
        song.getParentFile().mkdirs();
        try (InputStream in = play.getAssets().open("music/Missed.ogg"); OutputStream out = new FileOutputStream(song)) {
            in.transferTo(out);
        }
        play.findViewById(R.id.music_view).performClick();
        // The music button starts a for-result GET_CONTENT request for audio; receiveResult then
        // hands back the file's Uri as if a picker had chosen it.
        ShadowActivity.IntentForResult pick = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        shadowOf(play).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        settle();
        // The saved story keeps the file's path, and the pause icon shows the show plays with the
        // new music.
        assertEquals(song.getPath(), saved(story.getStoryId()).getMusicPath());
        assertEquals(R.drawable.ic_pause, icon(play.findViewById(R.id.play_view)));
        // with music of its own, the button offers to remove it
        play.findViewById(R.id.music_view).performClick();
        // With music of its own the same button opens a menu, and "Remove music" is chosen from
        // it.
        clickMenu("Remove music");
        // Settles up to 20 times until the play icon appears, since the removal finishes in the
        // background.
        for (int i = 0; i < 20 && icon(play.findViewById(R.id.play_view)) != R.drawable.ic_play; i++) {
            settle();
        }
        // The saved path becomes the empty string, not null.
        assertEquals("", saved(story.getStoryId()).getMusicPath());
        assertEquals(R.drawable.ic_play, icon(play.findViewById(R.id.play_view)));
    }

    @Test
    public void manageChoosesPicturesAndAddsMore() throws Exception {
        // opened with the intent its start method builds (the player's "Manage" entry); a player
        // left below would release ExoPlayer, which can block under Robolectric's paused clock
        memoriesTab();
        // The picture count is read before the manager opens; the count text, the save and the
        // additions below are all checked against it.
        int storyId = StoryTypes.TYPE_RECENT_MONTH;
        int count = DataManager.getInstance().queryStoryImages(storyId).size();
        Intent intent = new Intent(GalleryTestEnv.app(), com.prisario.gallery.activity.MemoryManagerActivity.class);
        intent.putExtra("group_entity", merged(storyId));
        Activity manager = GalleryTestEnv.start(intent);
        settle();
        // the first-run guide covers the grid until tapped
        View guide = manager.findViewById(R.id.managerGuide);
        // pictures() removed "key_show_manager_guide", so the first-run guide shows.
        assertEquals(View.VISIBLE, guide.getVisibility());
        manager.findViewById(R.id.guideAnimation).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        GalleryTestEnv.idle(300);
        TextView countText = manager.findViewById(R.id.managerCount);
        // The count reads chosen over total, so with six pictures it starts as "6/6" and turns to
        // "5/6" after one tile is deselected.
        assertEquals(count + "/" + count, countText.getText().toString());
        RecyclerView grid = manager.findViewById(R.id.recyclerView);
        // The tap lands near the tile's top-right corner (95 %, 5 % of its size), not at its
        // centre.
        tap(grid.findViewHolderForAdapterPosition(0).itemView, 0.95f, 0.05f);
        assertEquals((count - 1) + "/" + count, countText.getText().toString());
        manager.findViewById(R.id.managerSave).performClick();
        settle();
        assertTrue(manager.isFinishing());
        // queryStoryImages drops to count - 1 while getStoryImages still returns count, so the
        // deselected picture stays in the memory's full set and is only left out.
        assertEquals(count - 1, DataManager.getInstance().queryStoryImages(storyId).size());
        assertEquals(count, DataManager.getInstance().getStoryImages(storyId).size());
        // the grid's last tile adds pictures: one from a year ago, on the Photos tab
        RecyclerView.ViewHolder add = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
        add.itemView.findViewById(R.id.memory_add).performClick();
        Activity adder = GalleryTestEnv.start(shadowOf(manager).getNextStartedActivity());
        settle();
        // Child 0 of memory_pager is the Photos page, and its album_detail_recycler_view is the
        // grid of sections.
        RecyclerView photos = (RecyclerView) ((ViewGroup) adder.findViewById(R.id.memory_pager)).getChildAt(0).findViewById(R.id.album_detail_recycler_view);
        // sections: two days of this memory (3 + 3 under their headers), then the year-ago day
        tap(photos.findViewHolderForAdapterPosition(9).itemView, 0.95f, 0.05f);
        // and one more from inside the Trip album on the Albums tab
        withText(adder.getWindow().getDecorView(), "Albums").performClick();
        settle();
        View albumsPage = ((ViewGroup) adder.findViewById(R.id.memory_pager)).getChildAt(1);
        ((View) textView(albumsPage, "Trip").getParent()).findViewById(R.id.item_simple_cover_iv).performClick();
        settle();
        RecyclerView trip = albumsPage.findViewById(R.id.album_detail_recycler_view);
        // Picks the picture at adapter position 2 of the Trip album's grid.
        tap(trip.findViewHolderForAdapterPosition(2).itemView, 0.95f, 0.05f);
        adder.findViewById(R.id.memory_confirm).performClick();
        settle();
        assertTrue(adder.isFinishing());
        // Two pictures are added to the full set: the year-ago one and the one from the Trip
        // album.
        assertEquals(count + 2, DataManager.getInstance().getStoryImages(storyId).size());
    }

    @Test
    public void coverRenameAndDelete() throws Exception {
        Activity play = play();
        int storyId = ((MemoryPreviewActivity) play).getStory().getStoryId();
        play.findViewById(R.id.more_view).performClick();
        clickMenu("Set cover");
        // "Set cover" starts the cover chooser for a result; the test launches it and pauses the
        // player as a real switch of screens would.
        ShadowActivity.IntentForResult coverIntent = shadowOf(play).getNextStartedActivityForResult();
        Activity cover = GalleryTestEnv.start(coverIntent.intent);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(play);
        settle();
        RecyclerView covers = cover.findViewById(R.id.set_story_cover_recycle_view);
        // The third cover tile is tapped at its centre; the chooser then finishes.
        tap(covers.findViewHolderForAdapterPosition(2).itemView, 0.5f, 0.5f);
        settle();
        assertTrue(cover.isFinishing());
        // The chosen path travels in the "data_type" extra, and the saved story holds it already
        // before the player gets the result.
        String path = shadowOf(cover).getResultIntent().getStringExtra("data_type");
        assertNotNull(path);
        assertEquals(path, saved(storyId).getCoverPath());
        // The chooser's result is handed to the player and the player is resumed, after which its
        // own story shows the new cover.
        shadowOf(play).receiveResult(coverIntent.intent, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(play);
        assertEquals(path, ((MemoryPreviewActivity) play).getStory().getCoverPath());
        // rename: a blank name is refused, a new one is kept
        play.findViewById(R.id.more_view).performClick();
        clickMenu("Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView edit = dialog.findViewById(R.id.dialogEdit);
        // A name of spaces only is refused: the dialog stays open and nothing is asserted as
        // saved.
        edit.setText("  ");
        dialog.findViewById(R.id.dialogPositive).performClick();
        settle();
        assertTrue(dialog.isShowing());
        edit.setText("Beach days");
        dialog.findViewById(R.id.dialogPositive).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("Beach days", saved(storyId).getBucketName());
        // The new name must show both in the saved store and in the merged list.
        assertEquals("Beach days", merged(storyId).getBucketName());
        // delete, confirmed
        play.findViewById(R.id.more_view).performClick();
        clickMenu("Delete");
        // Delete asks first; after dialogConfirm the player finishes and the memory is gone from
        // the merged list, so merged() returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogConfirm).performClick();
        settle();
        assertTrue(play.isFinishing());
        assertEquals(null, merged(storyId));
    }

    @Test
    public void shareOrSelectPictures() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        ShadowPackageManager pm = shadowOf(GalleryTestEnv.app().getPackageManager());
        pm.addActivityIfNotPresent(chat).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(chat, filter);
        Activity play = play();
        play.findViewById(R.id.select_view).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView countText = dialog.findViewById(R.id.count_text);
        // All six pictures of the memory start selected; tapping the first row deselects it,
        // leaving "5 photos selected".
        assertEquals("6 photos selected", countText.getText().toString());
        RecyclerView list = dialog.findViewById(R.id.preview_list);
        list.getChildAt(0).performClick();
        assertEquals("5 photos selected", countText.getText().toString());
        settle();
        RecyclerView apps = dialog.findViewById(R.id.share_apps);
        // The first app row sends the five remaining pictures; the intent's component, action and
        // EXTRA_STREAM count are checked.
        apps.getChildAt(0).performClick();
        settle();
        Intent sent = shadowOf(play).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(5, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Six pictures taken two and three days ago, three on this day a year ago. */
    private static void pictures() throws Exception {
        // Removes three stored keys so each test builds its memories afresh and the manager's
        // guide shows again.
        for (String key : new String[]{"_story_time_same_date", "_story_time", "key_show_manager_guide"}) {
            prefs.MusicSettings.getInstance().remove(key);
        }
        // Media access is granted before any picture is written.
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int i = 0; i < 6; i++) {
            // The last argument is 2 + i / 3, so IMG_0 to IMG_2 get 2 days and IMG_3 to IMG_5 get
            // 3, as documented above.
            File file = GalleryTestEnv.picture("DCIM/Camera", "IMG_" + i + ".jpg", colors[i], 2 + i / 3);
            // Each file is moved i minutes earlier so the order within a day is fixed: IMG_0
            // newest, IMG_5 oldest.
            file.setLastModified(file.lastModified() - i * 60_000L);
        }
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        for (int i = 0; i < 3; i++) {
            // The three year-old pictures form the Trip album later used by the manage test; their
            // time is set only by setLastModified, so the day argument 0 is overwritten.
            File file = GalleryTestEnv.picture("Pictures/Trip", "old_" + i + ".jpg", Color.GRAY, 0);
            // yearAgo is taken from the current time, so these match this day a year ago, which
            // the same-date memory picks up.
            file.setLastModified(yearAgo.getTimeInMillis() - i * 60_000L);
        }
    }

    private static Activity memoriesTab() throws Exception {
        pictures();
        Activity main = GalleryTestEnv.launch();
        ViewGroup nav = main.findViewById(R.id.main_navigation);
        // The third child of main_navigation is the memories tab; settle() lets the memories be
        // built before they are read.
        nav.getChildAt(2).performClick();
        settle();
        return main;
    }

    /** Opens this month's memory (the six recent pictures) as its start method does. */
    private static Activity play() throws Exception {
        memoriesTab();
        Intent intent = new Intent(GalleryTestEnv.app(), MemoryPreviewActivity.class);
        // The player receives the memory as the lists show it, the merged Story, under
        // "STORY_PREVIEW_GROUP".
        intent.putExtra("STORY_PREVIEW_GROUP", merged(StoryTypes.TYPE_RECENT_MONTH));
        Activity play = GalleryTestEnv.start(intent);
        settle();
        return play;
    }

    /** Lets background work and the main looper run. */
    private static void settle() throws InterruptedException {
        // Six rounds of 150 ms real sleep and 200 ms of looper time: about 0.9 s of wall time and
        // 1.2 s of looper time per call.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(150);
            GalleryTestEnv.idle(200);
        }
    }

    /**
     * Reads the store directly and returns null when no saved story has the id.
     */
    private static Story saved(int storyId) {
        for (Story story : DataManager.getInstance().getSavedStories()) {
            if (story.getStoryId() == storyId) {
                return story;
            }
        }
        return null;
    }

    /** The memory as the lists show it, or null. */
    private static Story merged(int storyId) {
        // mergeStories returns plain objects, so each one is cast to Story before its id is
        // compared.
        for (Object story : AlbumHelper.mergeStories()) {
            if (((Story) story).getStoryId() == storyId) {
                return (Story) story;
            }
        }
        return null;
    }

    /** The clickable view showing this text (or its nearest clickable parent). */
    private static View withText(View root, String text) {
        View v = textView(root, text);
        // Climbs parents until a clickable view or the root; if nothing up the chain is clickable,
        // the root-most view is returned.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View textView(View view, String text) {
        return GalleryTestEnv.find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static int icon(ImageView view) {
        // Relies on Robolectric's drawable shadow to report the resource id the drawable was
        // loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A tap at the given fraction of the view's size. */
    private static void tap(View view, float fx, float fy) {
        // Fractions of the view's size: on a 200 px tile, 0.95 and 0.05 give the point (190, 10).
        float x = view.getWidth() * fx;
        float y = view.getHeight() * fy;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles 400 ms after the up event so the tap's effects have run before the caller asserts.
        GalleryTestEnv.idle(400);
    }

    /** Clicks the entry of the popup menu showing. */
    private static void clickMenu(String text) {
        PopupWindow popup = shadowOf(GalleryTestEnv.app()).getLatestPopupWindow();
        // The popup's content view holds the row list as its first child, and each row is a
        // TextView.
        ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by prefix, so "Select" also matches a longer label that starts with
            // it.
            if (((TextView) list.getChildAt(i)).getText().toString().startsWith(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test with the wanted text when no row matches.
        throw new AssertionError("no menu entry " + text);
    }
}
