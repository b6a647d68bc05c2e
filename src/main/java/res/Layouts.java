package res;

import com.prisario.gallery.R;

/**
 * Layout ids, read through R. The fields are not final, like the other holders.
 */
public abstract class Layouts {
    public static int activity_photo_scan = R.layout.activity_photo_scan;
    public static int activity_similar_photo = R.layout.activity_similar_photo;
    public static int layout_select_title = R.layout.layout_select_title;
}
