package com.prisario.gallery.view.square;

/**
 * The shape of a {@link SquareFrameLayout}: which side is given and the width : height ratio.
 */
public final class SquareRatios {

    /** The width is given; the height follows. */
    public static final int BASE_WIDTH = 0;
    /** The height is given; the width follows. */
    public static final int BASE_HEIGHT = 1;

    /** A square sized by its width. */
    public static final SquareRatios SQUARE = new SquareRatios(BASE_WIDTH, 1f);

    private final int base;
    private final float ratio;

    private SquareRatios(int base, float ratio) {
        this.base = base;
        this.ratio = ratio;
    }

    /**
     * @param base  {@link #BASE_WIDTH} or {@link #BASE_HEIGHT}
     * @param ratio width divided by height; not positive means square
     */
    public static SquareRatios of(int base, float ratio) {
        return new SquareRatios(base, ratio > 0 ? ratio : 1f);
    }

    public int getBase() {
        return base;
    }

    public float getRatio() {
        return ratio;
    }
}
