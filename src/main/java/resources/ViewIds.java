package resources;

import com.prisario.gallery.R;

/**
 * View ids, read through R. The fields are not final, like the other holders.
 */
public abstract class ViewIds {
    public static int group_check = R.id.group_check;
    public static int group_check_bg = R.id.group_check_bg;
    public static int group_title = R.id.group_title;
    public static int memory_add = R.id.memory_add;
    public static int recycler_view = R.id.recycler_view;
}
