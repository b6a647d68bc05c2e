package slide;

import android.app.Activity;

import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

/**
 * The slideshow of the trash preview, as {@link SlideshowController}.
 */
public class SlideController extends SlideshowController {

    public SlideController(Activity activity, SlideTouchLayout stage, OnSlideStoppedListener listener) {
        super(activity, stage, listener);
    }
}
