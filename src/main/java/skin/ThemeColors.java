package skin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import ui.theme.BaseTheme;

/**
 * The app's theme: a light or a dark set of colours. Screens cast the current Theme to it to read
 * the colours that Theme does not name.
 */
public class ThemeColors extends BaseTheme {
    private static final int ACCENT = 0xFF3C7BF6;
    private final boolean dark;

    public ThemeColors(boolean dark) {
        this.dark = dark;
    }

    @Override
    public boolean isDark() {
        return dark;
    }

    @Override
    public boolean isLightMode() {
        return !dark;
    }

    /**
     * Light themes want dark status bar icons.
     */
    @Override
    public boolean isShadowEnabled() {
        return !dark;
    }

    public boolean isLight() {
        return !dark;
    }

    public boolean isLightTheme() {
        return !dark;
    }

    public boolean isLightStatusBar() {
        return !dark;
    }

    public boolean isLightNavigation() {
        return !dark;
    }

    @Override
    public int getAccentColor() {
        return ACCENT;
    }

    public int getThemeColor() {
        return ACCENT;
    }

    public int getTextColor() {
        return dark ? 0xDEFFFFFF : 0xDE000000;
    }

    public int getIconColor() {
        return dark ? 0xB3FFFFFF : 0x8A000000;
    }

    /**
     * Icons and toolbar texts in the theme's colour: the icon colour, which reads on the
     * background.
     */
    @Override
    public int getTintColor() {
        return getIconColor();
    }

    public int getSelectedIconColor() {
        return ACCENT;
    }

    /**
     * Unselected state of a two-state icon.
     */
    public int getPrimaryColor() {
        return getIconColor();
    }

    /**
     * Selected state of a two-state icon.
     */
    public int getSecondaryColor() {
        return ACCENT;
    }

    public int getBackgroundColor() {
        return dark ? 0xFF121212 : Color.WHITE;
    }

    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    public int getDialogColor() {
        return dark ? 0xFF2B2B2B : Color.WHITE;
    }

    public int getDialogBackgroundColor() {
        return getDialogColor();
    }

    public Drawable getDialogBackground() {
        return roundRect(getDialogColor(), 16);
    }

    /**
     * A panel inside a dialog, one step off the dialog colour.
     */
    public Drawable getPanelBackground() {
        return roundRect(dark ? 0xFF363636 : 0xFFF2F3F5, 12);
    }

    private static Drawable roundRect(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusDp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
