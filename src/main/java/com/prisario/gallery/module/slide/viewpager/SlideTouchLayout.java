package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlideTouchLayout extends FrameLayout {

    public SlideTouchLayout(Context context) {
        this(context, null);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
