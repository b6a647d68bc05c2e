package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
