/*
 * Draws the tab highlight from a span that onPageScrolled moves between the current and next title
 * views; every setter and each scroll calls invalidate so onDraw repaints with the new values.
 */
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import tab.TabIndicator;

/**
 * A filled rounded rectangle behind the current tab title, sliding to the next title as the pager
 * moves. It is as tall as the indicator height, centred in the row, inset by the x and y offsets.
 */
public class RoundIndicator extends View implements TabIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float indicatorHeight;
    private float xOffset;
    private float yOffset;
    private float roundRadius;
    /**
     * The highlight's left and right edges in the parent's coordinates; both stay 0 until the
     * first scroll, so nothing is drawn before then.
     */
    private float left;
    private float right;

    public RoundIndicator(Context context) {
        super(context);
    }

    public void setIndicatorHeight(float height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setRoundRadius(float radius) {
        this.roundRadius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPageScrolled(View from, View to, float offset) {
        if (from == null) {
            return;
        }
        left = from.getLeft();
        right = from.getRight();
        if (to != null) {
            // Linear blend between the two titles: from 0..100 to 100..220 at offset 0.5 gives
            // 50..160.
            left += (to.getLeft() - left) * offset;
            right += (to.getRight() - right) * offset;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (right <= left) {
            return;
        }
        // A height of 0 or less means the full view height; larger values are clamped to it.
        float height = indicatorHeight > 0 ? Math.min(indicatorHeight, getHeight()) : getHeight();
        float top = (getHeight() - height) / 2f + yOffset;
        // The y offset moves the top down and takes twice off the height, so the centred box is
        // inset by it at top and bottom, as the x offset insets both sides.
        rect.set(left + xOffset, top, right - xOffset, top + height - 2 * yOffset);
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
    }
}
