package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ImageItemView extends FrameLayout {

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
