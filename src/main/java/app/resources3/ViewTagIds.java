package app.resources3;

import com.prisario.gallery.R;

/**
 * Ids used as View tag keys, read through R. The fields are not final, like the other holders.
 */
public abstract class ViewTagIds {
    public static int imageUrlTag = R.id.imageUrlTag;
}
