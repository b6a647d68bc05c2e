package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ColorLinearLayout extends LinearLayout {

    public ColorLinearLayout(Context context) {
        this(context, null);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
