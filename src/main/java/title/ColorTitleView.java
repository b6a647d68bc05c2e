/*
 * A centred one-line text title whose colour follows its selected state: onSelected sets both the
 * state and the colour, and the colour setters repaint by that state.
 */
package title;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import tab.TabTitleView;

/**
 * A tab title drawn in the selected colour while its page is current, in the normal colour
 * otherwise.
 */
public class ColorTitleView extends AppCompatTextView implements TabTitleView {

    /**
     * Both colours start black until they are set.
     */
    private int normalColor = 0xFF000000;
    private int selectedColor = 0xFF000000;

    public ColorTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setBoldText() {
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        // Repaints at once in whichever colour the current state uses.
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        setTextColor(isSelected() ? selectedColor : normalColor);
    }

    /**
     * The tab adapters give title sizes in pixels.
     */
    @Override
    public void setTextSize(float sizePx) {
        // Passes the value as pixels, so 42 stays 42 px rather than being scaled as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    @Override
    public void onSelected(boolean selected) {
        // Keeps isSelected in step so the colour setters called later pick the right colour.
        setSelected(selected);
        setTextColor(selected ? selectedColor : normalColor);
    }
}
