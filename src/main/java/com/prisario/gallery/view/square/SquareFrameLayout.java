package com.prisario.gallery.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose other side follows the given one by a ratio (square by default): with the width
 * given the height is width / ratio, with the height given the width is height * ratio.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareRatios ratio = SquareRatios.SQUARE;

    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(SquareRatios ratio) {
        this.ratio = ratio == null ? SquareRatios.SQUARE : ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio.getBase() == SquareRatios.BASE_HEIGHT) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = Math.round(height * ratio.getRatio());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / ratio.getRatio());
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
