package com.prisario.gallery.view.recyclerview;

/**
 * A view holder that {@link SelectionCallback} tells when a drag picks it up and drops it.
 */
public interface ItemDragListener extends DragListener {
}
