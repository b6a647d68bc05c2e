package com.prisario.gallery.view.recyclerview;

/**
 * Tells {@link GridItemDecoration} which adapter positions are section headers spanning the row.
 */
public interface SectionProvider {

    /**
     * True for a section header row (it spans the whole width).
     */
    boolean isSectionHeader(int position);

    /**
     * Number of grid rows the section starting at position takes, or -1 when unknown.
     */
    int getSectionRowCount(int position);
}
