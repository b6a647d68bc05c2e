package com.prisario.gallery.entity;

/**
 * Common base of the rows of a sectioned image list: a date/album header
 * ({@link ImageGroupEntity}) or a single item ({@link ImageEntity}).
 */
public abstract class BaseImageEntity {

    /**
     * True for a section header, false for a media item.
     */
    public abstract boolean isGroup();

    /**
     * Key of the section this row belongs to; two rows with equal keys belong to the same
     * section, even when they come from different loads. Never null.
     */
    public abstract Object getGroupKey();

    /**
     * Section label, shown by fast-scroll popups and headers.
     */
    public abstract String getLabel();

    /**
     * Renames the section this row shows (header title or item section title).
     */
    public abstract void setGroupName(String name);

    /**
     * Number of items under a header; 0 for an item.
     */
    public int getChildCount() {
        return 0;
    }
}
