package app.resources3;

import com.prisario.gallery.R;

/**
 * Drawable ids, read through R. The fields are not final, like the other holders.
 */
public abstract class DrawableIds {
    public static int placeholder = R.drawable.placeholder;
}
