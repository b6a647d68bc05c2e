package com.prisario.gallery.view.search;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class SpannableEditText extends AppCompatEditText {

    public SpannableEditText(Context context) {
        this(context, null);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
