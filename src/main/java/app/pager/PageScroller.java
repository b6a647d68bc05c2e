package app.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller of the slideshow's pager: in auto mode every page change takes the set duration,
 * so transitions run at the slideshow's pace; otherwise the pager's own timing is kept.
 */
public class PageScroller extends Scroller {

    private int duration = 1000;
    private boolean autoMode;

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** Duration of a page change in auto mode, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, autoMode ? this.duration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, 250);
    }
}
