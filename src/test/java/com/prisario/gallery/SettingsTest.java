/*
 * Drives the settings screen as a user would and checks that each choice is stored and applied.
 * openSettings reaches the screen through the main screen's more menu, clickRow climbs from a
 * title text to its clickable row, and choose opens a row's dialog, checks the label colours,
 * ticks a row and confirms with OK. The tests then read the AppSettings and ThemeManager
 * singletons. The colour check in row depends on the theme in force, so the dark flag each call
 * passes must match the theme stored at that point.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.AppSettings;

import com.prisario.gallery.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import slide.SlideOptions;

import ui.theme.ThemeManager;

/**
 * The settings screen, opened from the main menu: a row opens its dialog and the choice is stored
 * and takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTest extends GalleryTestEnv.AppTest {

    /**
     * The steps run in order: the device and media access are set before launch. The Settings
     * item's intent is only recorded by Robolectric, so it is fetched and started by hand.
     */
    private static Activity openSettings() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        Activity main = GalleryTestEnv.launch();
        main.findViewById(R.id.main_more).performClick();
        GalleryTestEnv.idle(500);
        GalleryTestEnv.findText(main, main.getString(R.string.settings)).performClick();
        GalleryTestEnv.idle(500);
        // Robolectric records started activities instead of running them; this takes the intent
        // that the Settings item fired.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity settings = GalleryTestEnv.start(intent);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** Taps the row that shows the title. */
    private static void clickRow(Activity settings, int titleId) {
        // The title text itself may not take clicks, so the loop climbs parents until it reaches
        // the clickable row.
        View view = GalleryTestEnv.findText(settings, settings.getString(titleId));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The row of the shown dialog that is labelled label: its label reads on the dialog's panel
     * (dark text in the light theme, light text in the dark one) and its check shows whether it
     * is the chosen row.
     */
    private static View row(String label, boolean dark) {
        // Looks only in the newest dialog's window, so an older dialog must be gone or replaced
        // before this is called.
        TextView text = (TextView) GalleryTestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, text);
        // A red channel above 0x80 (128) counts as light text. For example, white has red 255,
        // which gives true for the dark theme, and black has red 0, which gives false for the
        // light one.
        assertEquals(label, dark, Color.red(text.getCurrentTextColor()) > 0x80);
        // Returns the label's parent, which ticked treats as a ViewGroup whose last child is the
        // check mark.
        return (View) text.getParent();
    }

    private static boolean ticked(View row) {
        // The check is taken to be the row's last child. Its selected state, not its drawable,
        // tells whether the row is ticked, but the drawable must still be set.
        ImageView check = (ImageView) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        assertNotNull(check.getDrawable());
        return check.isSelected();
    }

    /** Taps the row labelled label in the dialog that the settings row opens, then OK. */
    private static void choose(Activity settings, int rowTitle, String title, String label, boolean dark) {
        clickRow(settings, rowTitle);
        GalleryTestEnv.idle(500);
        // The dialog's title is put through the same colour test as the rows.
        row(title, dark);
        View row = row(label, dark);
        // The label must not be ticked yet, so each call has to pick a value that differs from the
        // stored one.
        assertFalse(ticked(row));
        row.performClick();
        assertTrue(ticked(row));
        // OK is found by its shown text, so a hidden view that also reads OK is skipped.
        GalleryTestEnv.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v.isShown()
                && v instanceof TextView && "OK".equals(((TextView) v).getText().toString())).performClick();
        GalleryTestEnv.idle(500);
    }

    @Test
    public void choiceDialogsTickTheStoredRowAndStoreTheChosenOneInBothThemes() throws Exception {
        Activity settings = openSettings();
        clickRow(settings, R.string.setting_theme_mode);
        GalleryTestEnv.idle(500);
        // In a fresh run the Light row is the one that comes ticked.
        assertTrue(ticked(row("Light", false)));
        // Dismissed without a choice, so the next clickRow opens a new dialog that getLatestDialog
        // returns.
        ShadowDialog.getLatestDialog().dismiss();
        // The flag is still false because the dialog opens before the dark theme applies.
        choose(settings, R.string.setting_theme_mode, "Theme", "Dark", false);
        assertEquals(2, AppSettings.getInstance().getThemeMode());
        assertTrue(ThemeManager.getInstance().getTheme().isDark());
        // The theme row's summary now shows the dark mode string.
        assertNotNull(GalleryTestEnv.findText(settings, settings.getString(R.string.theme_mode_dark)));

        // From here on the flag is true, because the stored theme is now dark.
        choose(settings, R.string.setting_slide_time, "Slideshow interval", "10 seconds", true);
        assertEquals(10, AppSettings.getInstance().getSlideTime());
        choose(settings, R.string.setting_slide_mode, "Slideshow order", "Shuffle", true);
        assertEquals(SlideOptions.MODE_SHUFFLE, AppSettings.getInstance().getSlideMode());
        choose(settings, R.string.setting_slide_anim, "Slideshow transition", "Zoom", true);
        assertEquals(SlideOptions.ANIMATION_ZOOM, AppSettings.getInstance().getSlideAnimType());
        choose(settings, R.string.setting_auto_slide_time, "Auto slide interval", "15 seconds", true);
        assertEquals(15, AppSettings.getInstance().getAutoSlideTime());
        // Reopened, the dialog ticks the stored row.
        clickRow(settings, R.string.setting_slide_mode);
        GalleryTestEnv.idle(500);
        assertTrue(ticked(row("Shuffle", true)));
    }

    @Test
    public void switchRowsStoreTheirSetting() throws Exception {
        Activity settings = openSettings();
        // The test compares against the value read before the tap, so it holds whatever the
        // starting value is.
        boolean before = AppSettings.getInstance().isAutoSlide();
        clickRow(settings, R.string.setting_auto_slide);
        // The value is read right after the click, with no idle in between, so the row must store
        // it at once.
        assertEquals(!before, AppSettings.getInstance().isAutoSlide());
    }
}
