package com.prisario.gallery.view.recyclerview;

/**
 * An adapter whose rows {@link SelectionCallback} can reorder by dragging.
 */
public interface SelectionAdapter {

    /**
     * Moves the row at fromPosition to toPosition (adapter positions) while a drag passes over.
     */
    void onItemMove(int fromPosition, int toPosition);
}
