/*
 * Advances a ViewPager one page at a time on the main thread. It posts itself to a Handler after a
 * 1000 ms delay on start and then every 2000 ms, and gives each step a randomly chosen page
 * transformer. The pager's internal scroller is swapped by reflection so the slide duration can be
 * changed. A page-change listener stops the timer while the user drags and restarts it when the
 * pager settles, unless pause was called. Reaching the last item in the list notifies the listener
 * and stops the run.
 */
package app.story;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.viewpager.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.pager.PageScroller;
import app.pager.FlipTransformer;
import app.pager.SlideTransformer;
import app.pager.PageTransformer;
import app.pager.CubeTransformer;
import app.pager.DepthTransformer;
import app.pager.ZoomTransformer;

public class AutoScroller implements Runnable {
    private final List items = new ArrayList();
    private final MyViewPager viewPager;
    private final PageScroller scroller;
    /**
     * run checks this flag; stop clears it so any callback still posted does nothing.
     */
    private boolean running;
    private final Handler handler;
    private final AutoScroller.OnFinishListener listener;
    private PageTransformer defaultTransformer;
    /**
     * Lets a user drag end without restarting auto-play after an explicit pause.
     */
    private boolean paused = false;
    private List transformers;
    private Random random;

    public AutoScroller(MyViewPager viewPager, AutoScroller.OnFinishListener listener) {
        this.listener = listener;
        this.viewPager = viewPager;
        this.scroller = new PageScroller(viewPager.getContext(), new AccelerateDecelerateInterpolator());
        this.handler = new Handler(Looper.getMainLooper());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager state 0 is idle and state 1 is dragging. Idle restores the slow 1000
                // ms slide and a random effect. Dragging switches to the plain transformer and a
                // quick 250 ms slide so the page tracks the finger.
                if (state == 0) {
                    scroller.setDuration(1000);
                    viewPager.setPageTransformer(true, randomTransformer());
                    if (!paused) {
                        resume();
                    }
                } else if (state == 1) {
                    viewPager.setPageTransformer(true, defaultTransformer);
                    scroller.setDuration(250);
                    cancel();
                }
            }
        });
        // If the reflection fails, the exception is swallowed and the pager keeps its own
        // scroller, so setDuration and setAutoMode have no effect on it.
        this.hookScroller();
    }

    /**
     * Builds the Random, the default SlideTransformer and the pool of five transformers on the
     * first call, then returns an evenly chosen entry from that pool. defaultTransformer stays
     * null until this method has run once.
     */
    private PageTransformer randomTransformer() {
        if (this.random == null) {
            this.random = new Random();
        }

        if (this.defaultTransformer == null) {
            this.defaultTransformer = new SlideTransformer();
        }

        if (this.transformers == null) {
            this.transformers = new ArrayList();
            this.transformers.add(new ZoomTransformer());
            this.transformers.add(new SlideTransformer());
            this.transformers.add(new FlipTransformer());
            this.transformers.add(new DepthTransformer());
            this.transformers.add(new CubeTransformer());
        }

        int randomIndex = this.random.nextInt(this.transformers.size());
        return (PageTransformer) this.transformers.get(randomIndex);
    }

    // Replaces the pager's internal scroller so the page change speed can be controlled.
    private void hookScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this.viewPager, this.scroller);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only removes the pending step; paused is left unchanged, so the next idle state resumes
     * play.
     */
    public void cancel() {
        this.handler.removeCallbacks(this);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void pause() {
        this.paused = true;
        this.handler.removeCallbacks(this);
    }

    /**
     * Clears paused and schedules a step even when stopped; that step does nothing unless running
     * is set.
     */
    public void resume() {
        this.paused = false;
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 1000L);
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Applies the transformer and the pager's auto flag on every call, but schedules only if not
     * already running, so repeated calls do not stack callbacks.
     */
    public void start() {
        this.viewPager.setPageTransformer(true, this.randomTransformer());
        this.viewPager.setAutoPlaying(true);
        if (!this.running) {
            this.running = true;
            this.scroller.setAutoMode(true);
            this.handler.removeCallbacks(this);
            this.handler.postDelayed(this, 1000L);
        }
    }

    public void stop() {
        this.viewPager.setAutoPlaying(false);
        this.viewPager.setPageTransformer(true, this.defaultTransformer);
        this.scroller.setAutoMode(false);
        if (this.running) {
            this.running = false;
            this.handler.removeCallbacks(this);
        }
    }

    /**
     * Stops once the next index reaches the item count. For example, with 5 items and the pager on
     * page 4, next is 5, so the listener fires and then stop runs. An empty list finishes on the
     * first step. The item list must match the pager's pages.
     */
    @Override
    public void run() {
        if (this.running) {
            int current = this.viewPager.getCurrentItem();
            int next = current + 1;
            if (next >= this.items.size()) {
                if (this.listener != null) {
                    this.listener.onFinish();
                }

                this.stop();
            } else if (next >= 0) {
                this.viewPager.setPageTransformer(true, this.randomTransformer());
                this.viewPager.setCurrentItem(next, true);
                this.handler.postDelayed(this, 2000L);
            } else {
                this.stop();
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
