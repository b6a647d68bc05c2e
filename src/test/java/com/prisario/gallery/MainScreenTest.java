/*
 * Drives the app from its launcher through GalleryTestEnv and checks the main screen's tabs, the
 * saved tab and date view, the back key, the menu and a refused permission request. Most tests
 * call start, which resets the device, writes five pictures and follows the launch chain to
 * MainActivity. pageTexts switches the ViewPager, picks the page child that holds a given view,
 * and polls until a predicate accepts its visible texts. The tests that check what is kept finish
 * the activity and launch again. The date-view test also calls newProcess first, so that the
 * one-time start-up and the default day view are reset.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launcher, media access, splash, and the main screen with its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MainScreenTest extends GalleryTestEnv.AppTest {

    /**
     * Each call starts from a reset device, so pictures and settings from an earlier test do not
     * carry over.
     */
    private static MainActivity start() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
        Activity activity = GalleryTestEnv.launch();
        assertTrue(activity instanceof MainActivity);
        return (MainActivity) activity;
    }

    /** The texts of the page at index, found by a view that only that page has. */
    private static List<String> pageTexts(MainActivity activity, int index, int pageViewId,
            java.util.function.Predicate<List<String>> shown)
            throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // Without smooth scrolling the page changes at once, with no animation to wait for.
        pager.setCurrentItem(index, false);
        View page = null;
        // ViewPager keeps only some pages as children, so the page is found by a view that belongs
        // to it alone; if several children match, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(pageViewId) != null) {
                page = pager.getChildAt(i);
            }
        }
        // The lambda needs an effectively final copy of page.
        View loaded = page;
        // The result of waitFor is ignored; after 10 s the test goes on with whatever is shown,
        // and the assertions report those texts.
        GalleryTestEnv.waitFor(() -> shown.test(GalleryTestEnv.visibleTexts(loaded)));
        return GalleryTestEnv.visibleTexts(page);
    }

    @Test
    public void photosTabShowsThePicturesGroupedByDayNewestFirst() throws Exception {
        // Waits for at least three texts that end in four digits, meaning the three day headers
        // have loaded.
        List<String> texts = pageTexts(start(), 0, R.id.main_date_view,
                shown -> shown.stream().filter(text -> text.matches(".*\\d{4}")).count() >= 3);
        List<String> headers = new ArrayList<>();
        for (String text : texts) {
            // A header is recognised only by its trailing four-digit year, so a header without a
            // year would not be counted.
            if (text.matches(".*\\d{4}")) {
                headers.add(text);
            }
        }
        // Two pictures today, two 40 days ago, one 400 days ago: three days, newest first.
        assertEquals(texts.toString(), 3, headers.size());
        // The last header belongs to the picture dated 400 days back and is expected to end with
        // last year's number.
        assertTrue(headers.get(2).endsWith(String.valueOf(java.time.Year.now().getValue() - 1)));
    }

    @Test
    public void albumsTabListsTheFoldersWithTheirCounts() throws Exception {
        // Download is the last album written, so its appearance is taken to mean the list has
        // loaded.
        List<String> texts = pageTexts(start(), 1, R.id.selectedCount, shown -> shown.contains("Download"));
        for (String[] album : new String[][]{{"Camera", "2"}, {"Holiday", "2"}, {"Download", "1"}}) {
            // The count is taken as the text right after the folder name; lastIndexOf skips any
            // earlier text with the same name, so "Camera" must be followed by "2".
            int at = texts.lastIndexOf(album[0]);
            assertTrue(texts.toString(), at >= 0);
            assertEquals(album[1], texts.get(at + 1));
        }
    }

    @Test
    public void tabChosenIsKeptForTheNextStart() throws Exception {
        MainActivity activity = start();
        ViewGroup navigation = activity.findViewById(R.id.main_navigation);
        // The fourth navigation item should move the pager to index 3.
        navigation.getChildAt(3).performClick();
        GalleryTestEnv.idle(500);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        activity.finish();
        // No newProcess call here, so the start-up does not run again; the index has to come back
        // from what was stored.
        Activity again = GalleryTestEnv.launch();
        assertEquals(3, ((ViewPager) again.findViewById(R.id.main_view_pager)).getCurrentItem());
        // The selected state is checked on the new screen's own navigation, not on the old one.
        assertTrue(navigation != null && ((ViewGroup) again.findViewById(R.id.main_navigation)).getChildAt(3).isSelected());
    }

    @Test
    public void dateViewChosenIsKeptForTheNextStart() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.main_date_view).performClick();
        activity.finish();
        // Started again in a new process: the timeline is grouped by month.
        GalleryTestEnv.newProcess();
        // Headers are expected in the US "MMMM yyyy" form for the current month.
        String month = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.US).format(new java.util.Date());
        List<String> texts = pageTexts((MainActivity) GalleryTestEnv.launch(), 0, R.id.main_date_view,
                shown -> shown.contains(month));
        assertTrue(texts.toString(), texts.contains(month));
    }

    @Test
    public void backOnTheMainScreenLeavesTheApp() throws Exception {
        MainActivity activity = start();
        activity.onBackPressed();
        GalleryTestEnv.idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainMenuOpensFromThePhotosTab() throws Exception {
        MainActivity activity = start();
        // The menu is opened while the photos tab is current, since start leaves the pager on it.
        activity.findViewById(R.id.main_more).performClick();
        GalleryTestEnv.idle(500);
        // The popup lists the photo page's entries, settings last; settings opens its screen.
        View settings = GalleryTestEnv.findText(activity, activity.getString(R.string.settings));
        assertNotNull(settings);
        settings.performClick();
        GalleryTestEnv.idle(500);
        // Robolectric only records the settings screen as started, so its class name is read from
        // the recorded intent.
        assertEquals("com.prisario.gallery.activity.SettingActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedMediaAccessClosesTheApp() throws Exception {
        // Media access is not granted here, so the welcome screen has to ask for it.
        GalleryTestEnv.device(false);
        Activity welcome = GalleryTestEnv.start(GalleryTestEnv.app().getPackageManager()
                .getLaunchIntentForPackage(GalleryTestEnv.app().getPackageName()));
        assertTrue(welcome instanceof WelcomeActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertNotNull(request);
        // Every requested permission is refused, however many the request lists.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The result is handed straight to the activity, since Robolectric shows no permission
        // dialog.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        GalleryTestEnv.idle(2000);
        assertTrue(welcome.isFinishing());
        // Only the system's permission prompt was started, never the main screen.
        for (android.content.Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            // A started intent without a component passes, and so does any screen other than
            // MainActivity.
            assertFalse(next.toString(), next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }
}
