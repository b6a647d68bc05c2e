package listener;

/**
 * Listener of the rotate gesture on a zoomable image: while the user turns the picture it asks
 * for the rotation, and when the fingers lift without a turn it releases.
 */
public interface ImageRotateListener {
    /**
     * The gesture ended without a rotation to apply.
     */
    void onRelease();

    /**
     * The user turned the picture a further rotation (degrees, a multiple of 90).
     */
    void onRequest(int rotation);
}
