package com.prisario.gallery.view.recyclerview;

/**
 * Told by {@link SelectionCallback} when its view holder is picked up and dropped by a drag.
 */
public interface DragListener {

    void onDragStart();

    void onDragEnd();
}
