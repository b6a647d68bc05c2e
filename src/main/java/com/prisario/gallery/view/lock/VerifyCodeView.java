package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VerifyCodeView extends LinearLayout {

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
