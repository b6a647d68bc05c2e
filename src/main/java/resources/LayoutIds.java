/*
 * Holds layout ids copied from R when the class is first initialized, for inflating or setting
 * layouts. res.LayoutIds shares this simple name but holds other entries, so the import decides
 * which set a caller sees.
 */
package resources;

import com.prisario.gallery.R;

/**
 * Layout ids, read through R. The fields are not final, like the other holders.
 */
public abstract class LayoutIds {
    /**
     * Static and not final: each field is a changeable copy, so a write here changes what all
     * later readers get and leaves R as it is. Places that accept only constants, such as switch
     * case labels, cannot use these fields.
     */
    public static int activity_add_select_picture = R.layout.activity_add_select_picture;
    public static int activity_add_select_privacy = R.layout.activity_add_select_privacy;
    public static int activity_photo_preview_trash = R.layout.activity_photo_preview_trash;
    public static int activity_pick_image = R.layout.activity_pick_image;
    public static int activity_pick_photo = R.layout.activity_pick_photo;
    public static int activity_search = R.layout.activity_search;
    public static int activityPhotoPreviewIntent = R.layout.activityPhotoPreviewIntent;
    public static int dialog_choice = R.layout.dialog_choice;
    public static int dialog_common = R.layout.dialog_common;
    public static int dialog_image_sort = R.layout.dialog_image_sort;
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_message_locked = R.layout.dialog_message_locked;
    public static int dialog_notice = R.layout.dialog_notice;
    public static int dialog_security_toggle = R.layout.dialog_security_toggle;
    public static int dialog_subtitle_search = R.layout.dialog_subtitle_search;
    public static int dialog_triple_choice = R.layout.dialog_triple_choice;
    public static int dialog_video_sort = R.layout.dialog_video_sort;
    public static int item_image_group = R.layout.item_image_group;
    public static int item_memory_add = R.layout.item_memory_add;
    public static int item_search_history = R.layout.item_search_history;
    /**
     * Reads the same R.layout.layout_select_title as res.Layouts.layout_select_title, so both
     * fields hold one value unless one of them is reassigned.
     */
    public static int layout_select_title = R.layout.layout_select_title;
    /**
     * layoutAlbum and layoutAlbumSingle are separate R fields, and each names its own layout
     * resource.
     */
    public static int layoutAlbum = R.layout.layoutAlbum;
    public static int layoutAlbumSingle = R.layout.layoutAlbumSingle;
    public static int layoutGroup = R.layout.layoutGroup;
    public static int layoutGroupSingle = R.layout.layoutGroupSingle;
    public static int layoutSpecialAlbum = R.layout.layoutSpecialAlbum;
    public static int layoutTrash = R.layout.layoutTrash;
    public static int layoutTrashSingle = R.layout.layoutTrashSingle;
}
