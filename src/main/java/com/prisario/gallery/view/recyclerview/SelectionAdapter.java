package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows {@link SelectionCallback} can reorder by dragging.
 */
public interface SelectionAdapter {

    /**
     * Moves the row at fromPosition to toPosition (adapter positions) while a drag passes over.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * The height a row of viewType takes, measured before it is laid out; 0 when unknown.
     */
    default int getPlaceholderHeight(RecyclerView recyclerView, int viewType) {
        return 0;
    }
}
