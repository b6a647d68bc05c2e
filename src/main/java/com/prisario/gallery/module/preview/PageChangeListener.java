/*
 * Keeps PreviewLayout in step with ViewPager2 page selection through its static accessors: it
 * records the scroll direction, resets the page being left, then stores the new index and
 * refreshes the shown entity, info bar and video auto-play.
 */
package com.prisario.gallery.module.preview;

import androidx.viewpager2.widget.ViewPager2;

class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    final PreviewLayout layout;

    PageChangeListener(PreviewLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public void onPageSelected(int position) {
        // Read before setCurrentIndex overwrites it, so both the direction flag and the posted
        // reset use the page being left.
        int previousIndex = PreviewLayout.getCurrentIndex(this.layout);
        PreviewLayout.setScrollingForward(this.layout, previousIndex <= position);
        PreviewLayout.getViewPager(this.layout).post(() -> PreviewLayout.getAdapter(layout).resetItem(previousIndex));
        PreviewLayout.setCurrentIndex(this.layout, position);
        PreviewLayout.showEntityAt(this.layout, PreviewLayout.getEntityList(this.layout), position);
        PreviewLayout.refreshInfo(this.layout);
        PreviewLayout.autoPlay(this.layout);
    }

}
