package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScaleImageView extends View {

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
