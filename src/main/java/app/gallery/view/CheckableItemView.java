package app.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CheckableItemView extends FrameLayout {

    public CheckableItemView(Context context) {
        this(context, null);
    }

    public CheckableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
