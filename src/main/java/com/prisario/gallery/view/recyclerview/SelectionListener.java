package com.prisario.gallery.view.recyclerview;

/**
 * Gives the section label of an adapter position, shown by the fast-scroll thumb of
 * {@link GalleryRecyclerView} and drawn by {@link GridItemDecoration}.
 */
public interface SelectionListener {

    /**
     * The label of the section holding position, or "" when there is none.
     */
    String getSectionLabel(int position);
}
