package callback;

/**
 * Told how far a scrolling header has moved.
 */
public interface OffsetListener {
    void onOffsetChanged(float offset);
}
