/*
 * Tints a row's background with the theme accent once setThemeColorEnabled(true) is called, and
 * repaints on each theme change while the row is attached.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;

/**
 * A row whose background is tinted with the current theme's accent colour while theme colouring
 * is on (e.g. the chosen option of a dialog), following theme changes while attached.
 */
public class ColorLinearLayout extends LinearLayout implements ThemeListener {

    /**
     * Starts false, so a freshly inflated row keeps its own background colour until colouring is
     * turned on.
     */
    private boolean themeColorEnabled;

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThemeColorEnabled(boolean enabled) {
        this.themeColorEnabled = enabled;
        applyColor(ThemeManager.getInstance().getTheme());
    }

    private void applyColor(Theme theme) {
        // A null tint list removes any earlier tint; this also covers a missing theme.
        ViewCompat.setBackgroundTintList(this, themeColorEnabled && theme != null
                ? ColorStateList.valueOf(theme.getAccentColor()) : null);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyColor(theme);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        // Applies the current theme on attach, since changes made while detached were not
        // received.
        applyColor(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching, pairing with the registration in onAttachedToWindow.
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
