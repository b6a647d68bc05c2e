package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CheckableImageView extends FrameLayout {

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
