package indicator;

import android.content.Context;

import tabs.PagerIndicator;

/**
 * The same sliding highlight as {@link RoundIndicator}, set up by line width, padding and colour.
 */
public class LineIndicator extends RoundIndicator implements PagerIndicator {

    public LineIndicator(Context context) {
        super(context);
    }

    /** The thickness of the highlight (its height in a horizontal row). */
    public void setLineWidth(float width) {
        setIndicatorHeight(width);
    }

    public void setHorizontalPadding(float padding) {
        setXOffset(padding);
    }

    public void setVerticalPadding(float padding) {
        setYOffset(padding);
    }

    public void setColor(int color) {
        setFillColor(color);
    }
}
