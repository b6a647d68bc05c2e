/*
 * Gathers layout resource ids into static int fields, each copied from the R.layout field of the
 * same name when the class is first initialised. Code that inflates a layout can read its id here
 * instead of from R.
 */
package app.resources;

/**
 * Layout ids, read through R. The fields are not final, like the other holders.
 */
public abstract class LayoutIds {
    /**
     * Every value is an id to hand to LayoutInflater.inflate or setContentView, not a view;
     * nothing in this class inflates anything.
     */
    public static int activity_scan_result = R.layout.activity_scan_result;
    public static int activity_security_setting = R.layout.activity_security_setting;
    public static int activity_set_cover = R.layout.activity_set_cover;
    public static int album_bottom_bar = R.layout.album_bottom_bar;
    public static int album_image_page = R.layout.album_image_page;
    public static int bottom_select_bar = R.layout.bottom_select_bar;
    public static int dialog_confirm = R.layout.dialog_confirm;
    public static int dialog_language = R.layout.dialog_language;
    public static int dialog_slide_anim = R.layout.dialog_slide_anim;
    public static int dialog_slide_mode = R.layout.dialog_slide_mode;
    public static int dialog_slide_time = R.layout.dialog_slide_time;
    /**
     * Camel-case names mirror R fields spelled exactly the same, so renaming the resource means
     * renaming the reference here, or this line stops compiling.
     */
    public static int dialogAccredit = R.layout.dialogAccredit;
    public static int dialogProgress = R.layout.dialogProgress;
    public static int dialogScopeAccredit = R.layout.dialogScopeAccredit;
    public static int fragment_album_privacy = R.layout.fragment_album_privacy;
    public static int gallery_list_view_item_cover_pin = R.layout.gallery_list_view_item_cover_pin;
    public static int gallery_list_view_item_simple = R.layout.gallery_list_view_item_simple;
    public static int gallery_list_view_item_simple_single = R.layout.gallery_list_view_item_simple_single;
    public static int item_album = R.layout.item_album;
    public static int item_collage_select = R.layout.item_collage_select;
    /**
     * Pairs such as item_collage_select and item_collage_selected, or item_language and
     * item_language_selected, are separate ids; nothing here ties one to the other.
     */
    public static int item_collage_selected = R.layout.item_collage_selected;
    public static int item_image_thumb = R.layout.item_image_thumb;
    public static int item_language = R.layout.item_language;
    public static int item_language_selected = R.layout.item_language_selected;
    public static int item_section_header = R.layout.item_section_header;
    public static int itemStoryGroup = R.layout.itemStoryGroup;
    public static int itemStorySingle = R.layout.itemStorySingle;
    public static int layout_scan_result_toolbar = R.layout.layout_scan_result_toolbar;
    public static int page_group_images = R.layout.page_group_images;
    public static int page_photos = R.layout.page_photos;
    public static int privacy_album_page = R.layout.privacy_album_page;
    public static int privacy_bottom_bar = R.layout.privacy_bottom_bar;
    public static int recycle_album_group_item = R.layout.recycle_album_group_item;
    public static int recycle_group_item_cover_single = R.layout.recycle_group_item_cover_single;
    public static int select_title_bar = R.layout.select_title_bar;
    /**
     * Because the fields can be assigned, replacing one changes the layout that every later reader
     * gets, while readers that already copied the old id keep it.
     */
    public static int toolbar_main_menu = R.layout.toolbar_main_menu;
}
