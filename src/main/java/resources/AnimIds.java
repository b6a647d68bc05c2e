package resources;

import com.prisario.gallery.R;

/**
 * Animation ids, read through R. The fields are not final, like the other holders.
 */
public abstract class AnimIds {
    public static int bottom_bar_in = R.anim.bottom_bar_in;
    public static int bottom_bar_out = R.anim.bottom_bar_out;
}
