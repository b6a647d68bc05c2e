/*
 * Shows text in the current theme's accent colour while theme colouring is enabled, and otherwise
 * in the view's own remembered colours. ownColors holds those colours: it is captured at
 * construction and replaced by setTextColor(int), and applyColor chooses between the accent and
 * ownColors. The view registers with ThemeManager on attach and unregisters on detach, so it
 * follows theme changes only while it is attached.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;

/**
 * A text drawn in the current theme's accent colour when theme colouring is on (it keeps its
 * own colour otherwise), following theme changes while attached.
 */
public class ColorTextView extends AppCompatTextView implements ThemeListener {

    private ColorStateList ownColors;
    private boolean themeColorEnabled;

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the colours set up by super's constructor, so that turning theme colouring off
        // can bring them back.
        ownColors = getTextColors();
    }

    public void setThemeColorEnabled(boolean enabled) {
        this.themeColorEnabled = enabled;
        applyColor(ThemeManager.getInstance().getTheme());
    }

    public void setAutoTint(boolean autoTint) {
        setThemeColorEnabled(autoTint);
    }

    private void applyColor(Theme theme) {
        if (themeColorEnabled && theme != null) {
            // Goes through super so that the accent is not stored in ownColors.
            super.setTextColor(theme.getAccentColor());
        } else if (ownColors != null) {
            super.setTextColor(ownColors);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Records the colour as the view's own. While theme colouring is on, the accent stays
        // visible and this colour shows once colouring is turned off.
        ownColors = ColorStateList.valueOf(color);
        applyColor(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyColor(theme);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        // Reapplies on attach because theme changes made while detached were not delivered.
        applyColor(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
