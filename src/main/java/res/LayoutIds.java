/*
 * Holds layout ids copied from R when the class is first initialized, for calls that inflate or
 * set a layout. A class with the same simple name, holding other entries, lives in package
 * resources, so an import must name the right package.
 */
package res;

import com.prisario.gallery.R;

/**
 * Layout ids, read through R. The fields are not final, like the other holders.
 */
public abstract class LayoutIds {
    /**
     * Static and not final: a write to any field here changes what every later reader gets, and
     * the value cannot be used where a constant expression is required.
     */
    public static int activity_group_operation = R.layout.activity_group_operation;
    public static int activity_lock = R.layout.activity_lock;
    public static int activity_memory_add = R.layout.activity_memory_add;
    public static int activity_memory_preview = R.layout.activity_memory_preview;
    /**
     * activity_move_to_album and activityMoveToAlbum below read two different R fields, and each
     * of those fields names its own layout resource.
     */
    public static int activity_move_to_album = R.layout.activity_move_to_album;
    public static int activity_old_video_play = R.layout.activity_old_video_play;
    public static int activityAlbumImage = R.layout.activityAlbumImage;
    public static int activityMoveToAlbum = R.layout.activityMoveToAlbum;
    public static int activityPrivacy = R.layout.activityPrivacy;
    public static int activityRemoveAds = R.layout.activityRemoveAds;
    public static int activityScan = R.layout.activityScan;
    public static int albumGridItem = R.layout.albumGridItem;
    public static int albumListItem = R.layout.albumListItem;
    public static int gallery_preview_box = R.layout.gallery_preview_box;
    public static int group_operation_header = R.layout.group_operation_header;
    public static int groupGridItem = R.layout.groupGridItem;
    public static int groupListItem = R.layout.groupListItem;
    public static int item_album_add_grid = R.layout.item_album_add_grid;
    public static int item_album_add_list = R.layout.item_album_add_list;
    public static int item_album_grid = R.layout.item_album_grid;
    public static int item_album_list = R.layout.item_album_list;
    public static int moveAlbumGridItem = R.layout.moveAlbumGridItem;
    public static int newAlbumGridItem = R.layout.newAlbumGridItem;
    public static int newAlbumListItem = R.layout.newAlbumListItem;
    public static int privacyToolbar = R.layout.privacyToolbar;
    public static int toolbar_search_title = R.layout.toolbar_search_title;
    public static int toolbarSearchLayout = R.layout.toolbarSearchLayout;
}
