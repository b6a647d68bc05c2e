/*
 * Supplies the two tabs of AddSelectPictureActivity, taking their count and titles from its pager
 * adapter through the static accessors. It draws a rounded fill behind the selected tab in colors
 * taken from the theme current at creation, and each title click moves the pager to that tab's
 * position.
 */
package com.prisario.gallery.activity;

import android.content.Context;

import util.DensityUtil;

import util.DensityUtil;

import tab.TabIndicator;
import tab.TabNavigatorAdapter;
import tab.TabTitleView;

import indicator.RoundIndicator;

import title.ColorTitleView;

import ui.theme.Theme;
import ui.theme.ThemeManager;

class TitleAdapter extends TabNavigatorAdapter {
    final AddSelectPictureActivity activity;

    TitleAdapter(AddSelectPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return AddSelectPictureActivity.getPagerAdapter(activity).getCount();
    }

    @Override
    public TabIndicator getIndicator(Context context) {
        RoundIndicator linePagerIndicator = new RoundIndicator(context);
        float defaultHeight = DensityUtil.dp2px(context, 44f);
        // The indent is 0dp, so the fill is the full 44dp tall with zero offsets: 44dp minus 0
        // times 2.
        float indent = DensityUtil.dp2px(context, 0f);
        linePagerIndicator.setIndicatorHeight(defaultHeight - indent * 2);
        linePagerIndicator.setXOffset(indent);
        linePagerIndicator.setRoundRadius(DensityUtil.dp2px(context, 26f));
        linePagerIndicator.setYOffset(indent);
        linePagerIndicator.setFillColor(ThemeManager.getInstance().getTheme().isLightMode()
                ? 0xffefefef : 0x4dffffff);
        return linePagerIndicator;
    }

    @Override
    public TabTitleView getTitleView(Context context, int position) {
        ColorTitleView colorTransitionPagerTitleView =
                new ColorTitleView(context);
        CharSequence title =
                AddSelectPictureActivity.getPagerAdapter(activity).getPageTitle(position);
        if (title != null) {
            colorTransitionPagerTitleView.setText(title.toString());
        }
        colorTransitionPagerTitleView.setBoldText();
        // The 14dp size is converted to pixels before it is passed.
        colorTransitionPagerTitleView.setTextSize(DensityUtil.dp2px(context, 14));
        Theme theme = ThemeManager.getInstance().getTheme();
        colorTransitionPagerTitleView.setSelectedColor(theme.getSecondaryTint());
        colorTransitionPagerTitleView.setNormalColor(theme.isLightMode() ? 0xff000000 : 0xffffffff);
        // Each title captures its own position, so a click sets that page directly.
        colorTransitionPagerTitleView.setOnClickListener(view ->
                AddSelectPictureActivity.getViewPager(activity).setCurrentItem(position));
        return colorTransitionPagerTitleView;
    }
}
