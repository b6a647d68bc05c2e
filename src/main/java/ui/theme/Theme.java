/*
 * Contract for a UI theme: drawables, mode flags and the colors that views read when themed.
 * ThemeManager hands out the current instance, and ThemeCallback implementations apply it to
 * tagged views.
 */
package ui.theme;

import android.graphics.drawable.Drawable;

public interface Theme {

    Drawable getBackgroundDrawable();

    Drawable getSelectorDrawable();

    Drawable getIconDrawable();

    boolean isDark();

    int getTransparentColor();

    boolean isShadowEnabled();

    boolean isLightMode();

    int getAccentColor();

    int getTintColor();

    int getDividerColor();

    int getSecondaryTint();

    int getPressedColor();

    int getDisabledColor();
}
