/*
 * Default Theme implementation: fixed drawables and colors, a light, non-dark look, and derived
 * colors computed by ThemeColors from three boolean flags. A subclass can flip isLightMode,
 * isShadowEnabled or isCheckedEnabled to change every color that depends on that flag, without
 * overriding the color getters.
 */
package ui.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class BaseTheme implements Theme {

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(-1);
    }

    @Override
    public Drawable getSelectorDrawable() {
        return new ColorDrawable(-1);
    }

    @Override
    public Drawable getIconDrawable() {
        return new ColorDrawable(-1);
    }

    @Override
    public int getTransparentColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public int getAccentColor() {
        return Color.BLUE;
    }

    @Override
    public boolean isLightMode() {
        return true;
    }

    @Override
    public boolean isShadowEnabled() {
        return true;
    }

    /**
     * Each derived color picks a ThemeColors helper by flag. With all defaults true, getTintColor
     * and getSecondaryTint take the true branches of getTintFor and getShadowFor.
     */
    @Override
    public int getTintColor() {
        return ThemeColors.getTintFor(isLightMode());
    }

    @Override
    public int getDividerColor() {
        return ThemeColors.getShadowFor(isShadowEnabled());
    }

    /**
     * Not part of Theme; it feeds getPressedColor and getDisabledColor.
     */
    public boolean isCheckedEnabled() {
        return true;
    }

    @Override
    public int getSecondaryTint() {
        return ThemeColors.getShadowFor(isLightMode());
    }

    @Override
    public int getPressedColor() {
        return ThemeColors.getOverlayFor(isCheckedEnabled());
    }

    @Override
    public int getDisabledColor() {
        return ThemeColors.getShadowFor(isCheckedEnabled());
    }

    /**
     * Not part of Theme; uses the overlay pick driven by isShadowEnabled rather than
     * isCheckedEnabled.
     */
    public int getCheckedColor() {
        return ThemeColors.getOverlayFor(isShadowEnabled());
    }
}
