package indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineIndicator extends View {

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
