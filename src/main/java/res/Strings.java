/*
 * Holds string resource ids copied from R when the class is first initialized. Each value is an id
 * to pass to getString or to a view's setText, not the text itself, so printing the int shows a
 * number rather than words.
 */
package res;

import com.prisario.gallery.R;

/**
 * String ids, read through R. The fields are not final, like the other holders.
 */
public abstract class Strings {
    /**
     * Not final, so no field here can stand as a switch case label; compare ids with if statements
     * instead.
     */
    public static int add_favorite = R.string.add_favorite;
    public static int copy_to_album = R.string.copy_to_album;
    public static int details = R.string.details;
    public static int exit_missing_scan_message = R.string.exit_missing_scan_message;
    public static int exit_scan_title = R.string.exit_scan_title;
    public static int exit_similar_scan_message = R.string.exit_similar_scan_message;
    /**
     * The text behind an id is resolved against the current configuration at each lookup, so it
     * follows the device language.
     */
    public static int found_count = R.string.found_count;
    public static int group_title = R.string.group_title;
    public static int missing_photo = R.string.missing_photo;
    public static int missing_photo_scan_message = R.string.missing_photo_scan_message;
    public static int missing_photo_scan_title = R.string.missing_photo_scan_title;
    public static int move_to_album = R.string.move_to_album;
    public static int no_missing_photo = R.string.no_missing_photo;
    public static int no_missing_photo_message = R.string.no_missing_photo_message;
    public static int no_similar_photo = R.string.no_similar_photo;
    public static int no_similar_photo_message = R.string.no_similar_photo_message;
    public static int remove_favorite = R.string.remove_favorite;
    public static int rotate = R.string.rotate;
    public static int select_nothing = R.string.select_nothing;
    public static int selected_count = R.string.selected_count;
    public static int set_as = R.string.set_as;
    public static int similar_photo = R.string.similar_photo;
    public static int similar_scan_message = R.string.similar_scan_message;
    public static int similar_scan_title = R.string.similar_scan_title;
}
