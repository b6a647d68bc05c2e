package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomToolbarLayout extends LinearLayout {

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
