package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;

/**
 * An icon tinted from the current theme: with the accent colour while selected (highlighted),
 * with the theme's tint colour otherwise. A linked view (e.g. the background of a check box)
 * follows its selected state. The tint follows theme changes while the view is attached.
 */
public class ColorImageView extends AppCompatImageView implements ThemeListener {

    private View linkedView;
    private boolean themeColorEnabled = true;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint(ThemeManager.getInstance().getTheme());
    }

    /**
     * A view whose selected state follows this one.
     */
    public void setLinkedView(View view) {
        this.linkedView = view;
        if (view != null) {
            view.setSelected(isSelected());
        }
    }

    public void setBackgroundView(View view) {
        setLinkedView(view);
    }

    public void setAttachedView(View view) {
        setLinkedView(view);
    }

    public void attachView(View view) {
        setLinkedView(view);
    }

    public void bindSelector(View view) {
        setLinkedView(view);
    }

    public void setTargetView(View view) {
        setLinkedView(view);
    }

    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
    }

    public void setColorSelected(boolean selected) {
        setSelected(selected);
    }

    public void setCheckedState(boolean checked) {
        setSelected(checked);
    }

    /**
     * When off, the icon keeps its own colours.
     */
    public void setThemeColorEnabled(boolean enabled) {
        this.themeColorEnabled = enabled;
        applyTint(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (linkedView != null) {
            linkedView.setSelected(selected);
        }
        applyTint(ThemeManager.getInstance().getTheme());
    }

    private void applyTint(Theme theme) {
        if (!themeColorEnabled || theme == null) {
            ImageViewCompat.setImageTintList(this, null);
            return;
        }
        int color = isSelected() ? theme.getAccentColor() : theme.getTintColor();
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyTint(theme);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        applyTint(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
