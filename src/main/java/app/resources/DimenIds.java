/*
 * Gathers dimension resource ids into static int fields, each copied from the R.dimen field of the
 * same name when the class initialises.
 */
package app.resources;

/**
 * Dimension ids, read through R. The fields are not final, like the other holders.
 */
public abstract class DimenIds {
    /**
     * Values are ids to resolve with Resources.getDimensionPixelSize or a similar call, not sizes
     * in pixels.
     */
    public static int bottom_bar_height = R.dimen.bottom_bar_height;
    public static int collapsed_peek = R.dimen.collapsed_peek;
    public static int cover_label_height = R.dimen.cover_label_height;
    public static int dialog_title_text_size = R.dimen.dialog_title_text_size;
    public static int gallery_entity_margin = R.dimen.gallery_entity_margin;
    public static int grid_spacing = R.dimen.grid_spacing;
    public static int group_title_height = R.dimen.group_title_height;
    public static int groupHeaderHeight = R.dimen.groupHeaderHeight;
    public static int panelHeight = R.dimen.panelHeight;
    public static int panelPeekHeight = R.dimen.panelPeekHeight;
    public static int section_header_height = R.dimen.section_header_height;
}
