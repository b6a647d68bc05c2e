package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlideUpLayout extends FrameLayout {

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
