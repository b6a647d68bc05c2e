package title;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class ColorTitleView extends AppCompatTextView {

    public ColorTitleView(Context context) {
        this(context, null);
    }

    public ColorTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
