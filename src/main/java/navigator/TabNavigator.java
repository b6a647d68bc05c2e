package navigator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TabNavigator extends HorizontalScrollView {

    public TabNavigator(Context context) {
        this(context, null);
    }

    public TabNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
