package com.prisario.gallery.module.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyController extends FrameLayout {

    public MyController(Context context) {
        this(context, null);
    }

    public MyController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
