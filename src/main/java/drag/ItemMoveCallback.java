package drag;

/**
 * An adapter told when a dragged row passes over another, so it can move the row in its data.
 */
public interface ItemMoveCallback {

    void onItemMove(int fromPosition, int toPosition);
}
