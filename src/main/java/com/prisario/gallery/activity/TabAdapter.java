/*
 * Builds the tabs for MemoryAddActivity's indicator from its pager adapter: one title per page,
 * plus a rounded line indicator tinted for the current theme. Clicking a title selects that page
 * in the pager, the only way to change pages there since swiping is off.
 */
package com.prisario.gallery.activity;

import android.content.Context;

import indicator.LineIndicator;

import util.DensityUtil;

import tabs.NavigatorAdapter;
import tabs.PagerIndicator;
import tabs.PagerTitleView;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import titles.TabTitleView;

import util.DensityUtil;

class TabAdapter extends NavigatorAdapter {

    final MemoryAddActivity activity;

    TabAdapter(MemoryAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return MemoryAddActivity.getPagerAdapter(this.activity).getCount();
    }

    @Override
    public PagerIndicator getIndicator(Context context) {
        LineIndicator lineIndicator = new LineIndicator(context);
        float width = DensityUtil.dp2px(context, 44.0F);
        float padding = DensityUtil.dp2px(context, 0.0F);
        // With 0 dp padding the line width is the full 44 dp.
        lineIndicator.setLineWidth(width - padding * 2.0F);
        lineIndicator.setHorizontalPadding(padding);
        lineIndicator.setRoundRadius(DensityUtil.dp2px(context, 26.0F));
        lineIndicator.setVerticalPadding(padding);
        lineIndicator.setColor(ThemeManager.getInstance().getTheme().isLightMode() ? -1052689 : 1308622847);
        return lineIndicator;
    }

    @Override
    public PagerTitleView getTitleView(Context context, int index) {
        TabTitleView titleView = new TabTitleView(context);
        CharSequence title = MemoryAddActivity.getPagerAdapter(this.activity).getPageTitle(index);
        // A null page title leaves that tab without text.
        if (title != null) {
            titleView.setTitle(title.toString());
        }
        titleView.applyDefaultStyle();
        titleView.setTitleSize(DensityUtil.dp2px(context, 14.0f));
        Theme theme = ThemeManager.getInstance().getTheme();
        titleView.setSelectedColor(theme.getSecondaryTint());
        titleView.setNormalColor(theme.isLightMode() ? -16777216 : -1);
        // Each listener captures its own index, so each tab selects its own page.
        titleView.setOnClickListener(view -> MemoryAddActivity.getViewPager(this.activity).setCurrentItem(index));
        return titleView;
    }
}
