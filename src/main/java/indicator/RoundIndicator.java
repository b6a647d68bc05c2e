package indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RoundIndicator extends View {

    public RoundIndicator(Context context) {
        this(context, null);
    }

    public RoundIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
