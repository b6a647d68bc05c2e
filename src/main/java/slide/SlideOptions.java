package slide;

import com.prisario.gallery.R;

/**
 * The slideshow's choices as saved in AppSettings: the transition (slide anim type) and the
 * order (slide mode), with the names the settings dialogs show.
 */
public final class SlideOptions {

    public static final int ANIMATION_RANDOM = 0;
    public static final int ANIMATION_FADE = 1;
    public static final int ANIMATION_SLIDE = 2;
    public static final int ANIMATION_ZOOM = 3;
    public static final int ANIMATION_FLIP = 4;
    public static final int ANIMATION_CUBE = 5;

    /** Names of the transitions, by index. */
    public static final int[] ANIMATION_NAMES = {
            R.string.slide_anim_random, R.string.slide_anim_fade, R.string.slide_anim_slide,
            R.string.slide_anim_zoom, R.string.slide_anim_flip, R.string.slide_anim_cube,
    };

    /** In order, once. */
    public static final int MODE_ONCE = 0;
    /** In random order. */
    public static final int MODE_SHUFFLE = 1;
    /** In order, starting over at the end. */
    public static final int MODE_LOOP = 2;
    /** From the last item back to the first. */
    public static final int MODE_REVERSE = 3;

    /** Names of the orders, by index. */
    public static final int[] MODE_NAMES = {
            R.string.slide_mode_once, R.string.slide_mode_shuffle, R.string.slide_mode_loop,
            R.string.slide_mode_reverse,
    };

    private SlideOptions() {
    }
}
