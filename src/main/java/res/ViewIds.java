/*
 * Holds view ids copied from R when the class is first used, for looking views up with
 * findViewById. That lookup returns null when the current layout has no view with the id.
 */
package res;

import com.prisario.gallery.R;

/**
 * View ids, read through R. The fields are not final, like the other holders.
 */
public abstract class ViewIds {
    /**
     * Static but not final, so these are not compile-time constants and cannot be switch case
     * labels; compare clicked view ids with if statements.
     */
    public static int back_view = R.id.back_view;
    public static int bottom_report_recycler_view = R.id.bottom_report_recycler_view;
    public static int date_view = R.id.date_view;
    public static int ly_tip = R.id.ly_tip;
    public static int memory_manager_padding_view = R.id.memory_manager_padding_view;
    public static int memory_preview_ly_button = R.id.memory_preview_ly_button;
    public static int memory_preview_subtitle = R.id.memory_preview_subtitle;
    public static int memory_preview_title = R.id.memory_preview_title;
    public static int memory_report_sheet_container = R.id.memory_report_sheet_container;
    public static int more_view = R.id.more_view;
    public static int music_view = R.id.music_view;
    public static int play_view = R.id.play_view;
    public static int preview_toggle_controls = R.id.preview_toggle_controls;
    public static int privacy_title_padding_view = R.id.privacy_title_padding_view;
    public static int select_view = R.id.select_view;
    public static int store_view_pager = R.id.store_view_pager;
    public static int thumb_recycler_view = R.id.thumb_recycler_view;
}
