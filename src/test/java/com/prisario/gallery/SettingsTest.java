package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.gallery.AppSettings;

import com.prisario.gallery.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ui.theme.ThemeManager;

/**
 * The settings screen, opened from the main menu: a row opens its dialog and the choice is stored
 * and takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTest extends GalleryTestEnv.AppTest {

    private static Activity openSettings() throws Exception {
        GalleryTestEnv.device(false);
        GalleryTestEnv.grantMediaAccess();
        Activity main = GalleryTestEnv.launch();
        main.findViewById(R.id.main_more).performClick();
        GalleryTestEnv.idle(500);
        GalleryTestEnv.findText(main, main.getString(R.string.settings)).performClick();
        GalleryTestEnv.idle(500);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity settings = GalleryTestEnv.start(intent);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /** Taps the row that shows the title. */
    private static void clickRow(Activity settings, int titleId) {
        View view = GalleryTestEnv.findText(settings, settings.getString(titleId));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void themeModeRowStoresAndAppliesTheDarkTheme() throws Exception {
        Activity settings = openSettings();
        clickRow(settings, R.string.setting_theme_mode);
        GalleryTestEnv.idle(500);
        View night = null;
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.item_night) != null) {
                night = root;
            }
        }
        assertNotNull(night);
        night.findViewById(R.id.item_night).performClick();
        night.findViewById(R.id.text_positive).performClick();
        GalleryTestEnv.idle(500);
        assertEquals(2, AppSettings.getInstance().getThemeMode());
        assertTrue(ThemeManager.getInstance().getTheme().isDark());
        assertNotNull(GalleryTestEnv.findText(settings, settings.getString(R.string.theme_mode_dark)));
    }

    @Test
    public void switchRowsStoreTheirSetting() throws Exception {
        Activity settings = openSettings();
        boolean before = AppSettings.getInstance().isAutoSlide();
        clickRow(settings, R.string.setting_auto_slide);
        assertEquals(!before, AppSettings.getInstance().isAutoSlide());
    }
}
