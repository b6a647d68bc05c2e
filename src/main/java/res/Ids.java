/*
 * Holds view ids copied from R when the class is first used. The fields are static but not final,
 * so they are not compile-time constants: they cannot serve as switch case labels, and each read
 * goes through the field.
 */
package res;

import com.prisario.gallery.R;

/**
 * View ids, read through R. The fields are not final, like the other holders.
 */
public abstract class Ids {
    public static int empty_action = R.id.empty_action;
    public static int empty_message = R.id.empty_message;
    public static int empty_view = R.id.empty_view;
    public static int loading_view = R.id.loading_view;
    public static int menu_delete = R.id.menu_delete;
    public static int menu_more = R.id.menu_more;
    public static int menu_other = R.id.menu_other;
    public static int menu_preview = R.id.menu_preview;
    public static int menu_share = R.id.menu_share;
    public static int radar_view = R.id.radar_view;
    /**
     * Reads the same R.id.recycler_view as resources.ViewIds.recycler_view, so both fields hold
     * one value.
     */
    public static int recycler_view = R.id.recycler_view;
    public static int scan_count = R.id.scan_count;
    public static int scan_message = R.id.scan_message;
    public static int scan_title = R.id.scan_title;
    public static int select_all = R.id.select_all;
    public static int select_title = R.id.select_title;
    public static int sliding_select_layout = R.id.sliding_select_layout;
    public static int toolbar_layout = R.id.toolbar_layout;
}
