/*
 * Keeps MainActivity's current page in step with the pager. On each selection the old page resets
 * its header, and the index and page are updated through the activity's static accessors. The
 * privacy state is then notified, and the index is saved to AppSettings for the next launch.
 */
package com.prisario.gallery.activity;

import androidx.viewpager.widget.ViewPager;

import app.gallery.AppSettings;
import app.gallery.PrivacyState;

import app.gallery.page.BaseContentPage;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old page is reset before currentPage changes; after the change, the new page would
        // be reset instead.
        if (MainActivity.getCurrentPage(this.activity) != null) {
            MainActivity.getCurrentPage(this.activity).resetHeader();
        }
        MainActivity.setCurrentIndex(this.activity, position);
        MainActivity.setCurrentPage(this.activity, (BaseContentPage) MainActivity.getPages(this.activity).get(position));
        PrivacyState.onPageChanged(this.activity);
        AppSettings.getInstance().setLastIndex(MainActivity.getCurrentIndex(this.activity));
    }
}
