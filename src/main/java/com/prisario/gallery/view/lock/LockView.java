package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LockView extends FrameLayout {

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
