package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class ClickAnimImageView extends AppCompatImageView {

    public ClickAnimImageView(Context context) {
        this(context, null);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
