package util;

/**
 * The ways an image can be fitted into a view (see {@link MatrixUtil#scaleToFit}).
 */
public final class ImageScaleTypes {
    private ImageScaleTypes() {
    }

    public enum ScaleType {
        /** Scales to fill the view, cropping the overflow, centred. */
        CENTER_CROP,
        /** Scales to fit inside the view, centred. */
        FIT_CENTER,
        /** Like FIT_CENTER but never scales up. */
        CENTER_INSIDE,
        /** Stretches to the view's exact size. */
        FIT_XY
    }
}
