/*
 * Base for gallery screens with a toolbar and a bottom bar that slides in and out. When hasToolbar
 * is true, initViews finds the toolbar, content layout and bottom bar, loads both animations and
 * applies the current theme. The show animation gives the content a bottom padding equal to the
 * bar height once it ends. The hide animation removes that padding as it starts and sets the bar
 * GONE when it ends. onThemeChanged tints the title, navigation icon and overflow icon with the
 * theme's divider colour.
 */
package com.prisario.gallery.base;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import common.ToolbarStyler;

import resources.AnimIds;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupE;

import skin.ThemeColors;

import ui.theme.BaseTheme;
import ui.theme.Theme;
import ui.theme.ThemeManager;

import util.AnimationListenerAdapter;

public abstract class BaseImageActivity extends BaseGalleryActivity {
    protected Toolbar toolbar;
    /**
     * Both animations stay null when hasToolbar returns false, since only initViews loads them.
     */
    protected Animation showAnimation;
    protected Animation hideAnimation;
    protected ViewGroup contentLayout;
    /**
     * The bottom bar, which the hide animation sets GONE when it ends.
     */
    protected ViewGroup hideLayout;

    private void loadShowAnimation() {
        showAnimation = AnimationUtils.loadAnimation(this, AnimIds.bottom_bar_in);
        showAnimation.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Padding is added only after the bar has fully slid in, so the content reserves
                // bottom_bar_height beneath it.
                if (getContentView() != null) {
                    getContentView().setPadding(0, 0, 0,
                            (int) getResources().getDimension(DimenIds.bottom_bar_height));
                }
            }
        });
    }

    private void loadHideAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, AnimIds.bottom_bar_out);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getContentView() != null) {
                    // Padding is dropped as the bar starts leaving, so the content fills the space
                    // while the bar animates out.
                    getContentView().setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideLayout != null) {
                    hideLayout.setVisibility(View.GONE);
                }
            }

        });
    }

    public View getContentView() {
        return contentLayout;
    }

    /**
     * Returning false skips the toolbar, the layout lookups, the animations and the first theme
     * pass, leaving all of them null.
     */
    protected boolean hasToolbar() {
        return true;
    }

    protected boolean isNavigationIconEnabled() {
        return true;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        if (hasToolbar()) {
            toolbar = rootView.findViewById(ResourceIds.toolbar);
            if (toolbar != null) {
                toolbar.setSubtitleTextAppearance(this,
                        ResourceIdsGroupE.toolbar_subtitle);
                setSupportActionBar(toolbar);
                if (isNavigationIconEnabled()) {
                    toolbar.setNavigationIcon(DrawableIds.ic_back);
                    // Styled after the back icon is set, so the styler sees the icon.
                    ToolbarStyler.applyTheme(toolbar, ThemeManager.getInstance().getTheme());
                    toolbar.setNavigationOnClickListener(v -> onBackPressed());
                }
            }
            contentLayout = findViewById(ResourceIds.content_layout);
            hideLayout = findViewById(ResourceIds.bottom_bar);
            loadShowAnimation();
            loadHideAnimation();
            // The first tint runs here because onThemeChanged does nothing to a toolbar until the
            // field is set.
            onThemeChanged(ThemeManager.getInstance().getTheme());
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The theme passed in must be a ThemeColors, or this cast throws.
        BaseTheme themeColors = (ThemeColors) theme;
        if (toolbar != null) {
            int titleColor = themeColors.getDividerColor();
            toolbar.setTitleTextColor(titleColor);
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // The filter multiplies each channel by the title colour and adds 1 to blue, so
                // white icon pixels take on the title colour.
                navigationIcon.setColorFilter(new LightingColorFilter(titleColor, 1));
                // Set again so the toolbar redraws with the tinted drawable.
                toolbar.setNavigationIcon(navigationIcon);
            }
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(new LightingColorFilter(titleColor, 1));
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }
}
