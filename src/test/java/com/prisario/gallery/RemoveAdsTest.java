/*
 * Robolectric tests for the remove-ads flow on a fixed 360x720dp xhdpi screen: reaching the
 * purchase screen from two menus, switching its product tabs, opening its policy pages, a purchase
 * callback switching ads off, and launch, album and exit points letting the screen go on. Each
 * test starts from the media prepared in setUp. It finds views by their visible text and then
 * clicks the nearest clickable ancestor. It checks where navigation went by popping the next
 * started intent from the Robolectric shadow of the activity. Purchase and ad state live in static
 * fields, so unpaid() restores them after every test.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.RemoveAdsActivity;
import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Set;

import app.billing.BillingClient;
import app.gallery.adapter.GroupAdapter;
import app.billing.PurchaseListener;
import app.gallery.AppConfig;
import app.gallery.BillingManager;
import app.gallery.BillingPreferences;

/**
 * Remove ads: the purchase screen and its entries, billing that answers unpaid, a purchase made
 * by the test turning ads off, and the interstitial points going on at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RemoveAdsTest extends GalleryTestEnv.AppTest {
    /**
     * Product id passed to onPurchasesUpdated and checked with isPurchased; both calls must use
     * the same string for the purchase test and the unpaid checks to agree.
     */
    private static final String LIFETIME = "gallerystory_lifetime_vip";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test sees the same freshly prepared pictures; lookups by
        // album name later in this class depend on them.
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        GalleryTestEnv.somePictures();
    }

    /** The billing stand-in and the ad switch are process-wide: back to unpaid for other tests. */
    @After
    public void unpaid() throws Exception {
        // The field is reached by reflection with setAccessible, whatever its access, and its
        // value is cast to a Set. Clearing it empties the purchases recorded on the shared
        // instance, so isPurchased(LIFETIME) answers false again in the next test.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Set<?>) owned.get(BillingClient.getInstance())).clear();
        // aPurchaseTurnsAdsOffAndHidesThePurchaseEntries leaves adEnabled false, and this static
        // value would otherwise carry into later tests in the same process.
        AppConfig.adEnabled = true;
        BillingManager.lifetimeVip = false;
    }

    @Test
    public void opensFromThePhotosAndToolsMenus() throws Exception {
        // fromMenu opens the photos page's more menu, taps its "Remove ads" entry and pops the
        // intent that tap started.
        Activity main = GalleryTestEnv.launch();
        assertEquals(RemoveAdsActivity.class.getName(), fromMenu(main, main.findViewById(R.id.main_more)).getComponent().getClassName());

        // The Tools page is reached by its navigation label, and idle(500) lets the page switch
        // finish before its more button is looked up.
        click(withText(main.findViewById(R.id.main_navigation), "Tools"));
        GalleryTestEnv.idle(500);
        View toolsMore = toolsPage(main).findViewById(R.id.more_button);
        assertEquals(RemoveAdsActivity.class.getName(), fromMenu(main, toolsMore).getComponent().getClassName());
    }

    @Test
    public void choosingAProductAndPurchasingStaysUnpaid() throws Exception {
        Activity screen = removeAds();
        View root = screen.getWindow().getDecorView();
        assertNotNull(withText(root, "Monthly"));
        assertNotNull(withText(root, "Lifetime"));

        // The tabs work as a pair. Choosing Lifetime selects lifetimeTab and shows lifetimeNote,
        // and choosing Monthly selects subsTab, deselects lifetimeTab and hides lifetimeNote
        // again.
        click(withText(root, "Lifetime"));
        assertTrue(screen.findViewById(R.id.lifetimeTab).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lifetimeNote).getVisibility());
        click(withText(root, "Monthly"));
        assertTrue(screen.findViewById(R.id.subsTab).isSelected());
        assertFalse(screen.findViewById(R.id.lifetimeTab).isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subsNote).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lifetimeNote).getVisibility());

        // The store never completes the purchase, and a restore finds nothing.
        screen.findViewById(R.id.purchaseButton).performClick();
        screen.findViewById(R.id.restoreButton).performClick();
        // Gives any billing answer 300 ms to arrive before the panels are checked, so an unpaid
        // result is not just a response that has not landed yet.
        GalleryTestEnv.idle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.purchasePanel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.purchasedPanel).getVisibility());
        assertTrue(AppConfig.adEnabled);
        // Also proves that unpaid() left no purchase from another test behind.
        assertFalse(BillingClient.getInstance().isPurchased(LIFETIME));
    }

    @Test
    public void policyPagesShowThePageTheyAreHanded() throws Exception {
        Activity screen = removeAds();
        // Each pair is the link's label and the file name the page must load.
        String[][] links = {{"Privacy policy", "AppPrivacy.html"}, {"Terms of service", "Terms.html"}};
        for (String[] link : links) {
            click(withText(screen.getWindow().getDecorView(), link[0]));
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own click started.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
            Activity page = GalleryTestEnv.start(intent);
            // The page's first visible text must be the label it was opened from, e.g. "Terms of
            // service".
            assertEquals(link[0], GalleryTestEnv.visibleTexts(page.getWindow().getDecorView()).get(0));
            WebView web = find(page.getWindow().getDecorView(), WebView.class);
            // The URL is the failure message, and matching "/" plus the name requires the whole
            // file name, so "Terms.html" cannot pass on a URL ending in "XTerms.html".
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/" + link[1]));
            page.onBackPressed();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void aPurchaseTurnsAdsOffAndHidesThePurchaseEntries() throws Exception {
        Activity main = GalleryTestEnv.launch();
        // Calls the purchase callback directly with the purchased state, as if the store had
        // completed the lifetime purchase, and idle(300) lets its listeners run.
        BillingClient.getInstance().onPurchasesUpdated(PurchaseListener.STATE_PURCHASED, LIFETIME);
        GalleryTestEnv.idle(300);
        assertFalse(AppConfig.adEnabled);

        // menuEntry returns null when the opened menu has no entry with that text, so both more
        // menus must have dropped it.
        assertNull(menuEntry(main, main.findViewById(R.id.main_more), "Remove ads"));
        click(withText(main.findViewById(R.id.main_navigation), "Tools"));
        GalleryTestEnv.idle(500);
        assertNull(menuEntry(main, toolsPage(main).findViewById(R.id.more_button), "Remove ads"));

        // With the purchase recorded, the screen opens on the purchased panel instead of the
        // purchase controls.
        Activity screen = removeAds();
        assertEquals(View.GONE, screen.findViewById(R.id.purchasePanel).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.purchasedPanel).getVisibility());
    }

    @Test
    public void interstitialPointsLetTheScreenGoOnAtOnce() throws Exception {
        // Main: the splash hands over to the main screen once the (absent) ad is closed, which
        // counts the app's opening.
        int opened = BillingPreferences.getInstance().getInt("billing_app_open_count", 0);
        // The count is read before launch so the check below holds whatever earlier tests stored.
        Activity main = GalleryTestEnv.launch();
        assertTrue(main instanceof MainActivity);
        // Exactly one opening is added, e.g. from 3 to 4.
        assertEquals(opened + 1, BillingPreferences.getInstance().getInt("billing_app_open_count", 0));

        // Feature: an album opens straight away.
        click(withText(main.findViewById(R.id.main_navigation), "Albums"));
        GalleryTestEnv.idle(500);
        // Requires a GroupAdapter, so this is the album list and not another RecyclerView in the
        // window.
        RecyclerView albums = find(main.getWindow().getDecorView(), RecyclerView.class, GroupAdapter.class, false);
        View row = withText(albums, "Holiday");
        // Climbs from the album's label to the row that is a direct child of the list.
        while (row.getParent() != albums) {
            row = (View) row.getParent();
        }
        // The row itself, or else its first descendant in depth-first order that has a click
        // listener, receives the click.
        find(row, View.class, null, true).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumImageActivity.class.getName(), album.getComponent().getClassName());

        // Exit: back on the main screen closes it.
        main.onBackPressed();
        // On the main screen, back finishes the activity at once instead of waiting on anything
        // first.
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the purchase screen directly by explicit intent and allows 300 ms for it to show its
     * panel.
     */
    private static Activity removeAds() throws Exception {
        Activity screen = GalleryTestEnv.start(new Intent(GalleryTestEnv.app(), RemoveAdsActivity.class));
        GalleryTestEnv.idle(300);
        return screen;
    }

    /**
     * Starts at the Tools page's "Poster" label and climbs until an ancestor contains a
     * more_button, so the button found is the one on that page. It relies on such an ancestor
     * existing.
     */
    private static View toolsPage(Activity main) {
        View tools = withText(main.getWindow().getDecorView(), "Poster");
        while (tools.findViewById(R.id.more_button) == null) {
            tools = (View) tools.getParent();
        }
        return tools;
    }

    /** Opens the menu with the button and returns its entry of that text, or null. */
    private static View menuEntry(Activity main, View button, String text) {
        // idle(300) lets the menu appear before its entries are searched.
        button.performClick();
        GalleryTestEnv.idle(300);
        return GalleryTestEnv.findText(main, text);
    }

    /** The screen that the menu's "Remove ads" entry opens. */
    private static Intent fromMenu(Activity main, View button) {
        // The "Remove ads" entry must be present: click() reads the view it is given, so a null
        // entry fails here.
        click(menuEntry(main, button, "Remove ads"));
        GalleryTestEnv.idle(300);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Labels often carry no listener themselves, so the click goes to the nearest ancestor that
     * has one, such as the tab holding a navigation label.
     */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        // Matches only shown TextViews whose text equals the string exactly; contentEquals
        // compares the CharSequence itself, so styled text still matches.
        return GalleryTestEnv.find(view, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Same search with no adapter or click condition: the first view of the type in
        // depth-first order.
        return find(view, type, null, false);
    }

    /** The first view of the type (a list: showing that adapter; or one that answers clicks). */
    private static <T extends View> T find(View view, Class<T> type, Class<?> adapter, boolean clickable) {
        // The view is tested before its children (preorder), and null comes back when nothing
        // matches. The adapter condition casts to RecyclerView, so it may only be given along with
        // a RecyclerView type.
        if (type.isInstance(view) && (adapter == null || adapter.isInstance(((RecyclerView) view).getAdapter()))
                && (!clickable || view.hasOnClickListeners())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, adapter, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
