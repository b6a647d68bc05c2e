/*
 * Holds at most one tab navigator as its only child, filling the frame. It forwards the pager's
 * scroll, selection and scroll-state callbacks to that navigator and ignores them while none is
 * set.
 */
package com.prisario.gallery.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import navigator.TabNavigator;

/**
 * The holder of a tab row ({@link TabNavigator}) placed in a layout; it hands the pager's page
 * callbacks to the row.
 */
public class MagicIndicator extends FrameLayout {

    private TabNavigator navigator;

    public MagicIndicator(Context context) {
        this(context, null);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(TabNavigator navigator) {
        // Setting the same navigator again does nothing, so it is not removed and added back.
        if (this.navigator == navigator) {
            return;
        }
        // The previous navigator is removed before the new one is stored; passing null leaves the
        // frame empty.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public TabNavigator getNavigator() {
        return navigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }
}
