package com.prisario.gallery.view.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NavigationLayout extends LinearLayout {

    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
