package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a grid and lets the finger select a range of cells by dragging across them. A slide is
 * armed while a touch is in progress, normally by a cell's long press; from then on the touch
 * belongs to this layout: the cell under the finger is reported to the {@link SelectCallback}
 * as the end of a range that starts at the cell where the slide began, and the list scrolls by
 * itself while the finger rests near its top or bottom edge. Lifting the finger ends the slide.
 */
public class SlidingSelectLayout extends FrameLayout {

    /**
     * Receives the range picked by a slide. Positions are adapter positions.
     */
    public interface SelectCallback {

        /**
         * The slide now covers startPosition (where it began) to endPosition (under the finger).
         */
        void onSelectRange(int startPosition, int endPosition);

        /**
         * A slide began on position.
         */
        void onSlideStart(int position);

        /**
         * The finger was lifted.
         */
        void onSlideEnd();

        /**
         * The finger moved onto position, directly or because the list scrolled under it.
         */
        void onSelectScroll(int position);
    }

    /**
     * The same callback under the name some adapters implement.
     */
    public interface SelectionCallback extends SelectCallback {
    }

    /** Pixels scrolled per frame at the very edge. */
    private static final int MAX_SCROLL_STEP = 40;

    private SelectCallback callback;
    private RecyclerView recyclerView;
    private boolean touching;
    private boolean sliding;
    private boolean started;
    private int startPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private float lastX;
    private float lastY;
    private int headerOffset;
    private int bottomOffset;
    private int scrollStep;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!sliding || scrollStep == 0 || recyclerView == null) {
                return;
            }
            recyclerView.scrollBy(0, scrollStep);
            updatePosition();
            postOnAnimation(this);
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Arms (true) a slide for the touch in progress, or stops (false) any slide. With no finger
     * down, true does nothing, so selection modes switched on from menus never start a slide.
     */
    public void setSelectEnabled(boolean enabled) {
        if (enabled) {
            if (touching && !sliding && isSlideAllowed()) {
                sliding = true;
                started = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The slide begins on the cell under the finger, before the caller changes it.
                updatePosition();
            }
        } else {
            stopSlide();
        }
    }

    public void setSelectable(boolean selectable) {
        setSelectEnabled(selectable);
    }

    public void setSelecting(boolean selecting) {
        setSelectEnabled(selecting);
    }

    public void setSlideEnabled(boolean enabled) {
        setSelectEnabled(enabled);
    }

    public void setSlideSelectEnabled(boolean enabled) {
        setSelectEnabled(enabled);
    }

    public void setSlidingEnabled(boolean enabled) {
        setSelectEnabled(enabled);
    }

    /**
     * Height covered at the top (e.g. by a collapsing header), kept out of the auto-scroll zone.
     */
    public void setHeaderOffset(int offset) {
        this.headerOffset = Math.max(0, offset);
    }

    /**
     * Height covered at the bottom (e.g. by a bottom bar), kept out of the auto-scroll zone.
     */
    public void setBottomOffset(int offset) {
        this.bottomOffset = Math.max(0, offset);
    }

    public boolean isSliding() {
        return sliding;
    }

    private boolean isSlideAllowed() {
        RecyclerView list = getRecyclerView();
        return list != null && callback != null
                && !(list instanceof GalleryRecyclerView && !((GalleryRecyclerView) list).isDragSelectEnabled());
    }

    private RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            recyclerView = findRecyclerView(this);
        }
        return recyclerView;
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        lastX = ev.getX();
        lastY = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!touching) {
            stopSlide();
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
            updatePosition();
            updateAutoScroll();
        }
        return true;
    }

    /**
     * Reports the cell under the last touch point, beginning the slide on the first one found.
     */
    private void updatePosition() {
        RecyclerView list = getRecyclerView();
        if (list == null || callback == null) {
            return;
        }
        int[] listLocation = new int[2];
        int[] ownLocation = new int[2];
        list.getLocationInWindow(listLocation);
        getLocationInWindow(ownLocation);
        float x = lastX - (listLocation[0] - ownLocation[0]);
        float y = lastY - (listLocation[1] - ownLocation[1]);
        View child = list.findChildViewUnder(x, y);
        if (child == null) {
            return;
        }
        int position = list.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!started) {
            started = true;
            startPosition = position;
            lastPosition = position;
            callback.onSlideStart(position);
            return;
        }
        if (position != lastPosition) {
            lastPosition = position;
            callback.onSelectScroll(position);
            callback.onSelectRange(startPosition, position);
        }
    }

    /**
     * Scrolls faster the closer the finger is to the top or bottom edge (an eighth of the height).
     */
    private void updateAutoScroll() {
        int top = headerOffset;
        int bottom = getHeight() - bottomOffset;
        int zone = Math.max(1, (bottom - top) / 8);
        int step = 0;
        if (lastY < top + zone) {
            step = -(int) (MAX_SCROLL_STEP * Math.min(1f, (top + zone - lastY) / zone));
        } else if (lastY > bottom - zone) {
            step = (int) (MAX_SCROLL_STEP * Math.min(1f, (lastY - bottom + zone) / zone));
        }
        boolean wasScrolling = scrollStep != 0;
        scrollStep = step;
        if (step != 0 && !wasScrolling) {
            postOnAnimation(autoScroll);
        }
    }

    private void stopSlide() {
        scrollStep = 0;
        removeCallbacks(autoScroll);
        if (sliding) {
            sliding = false;
            if (started && callback != null) {
                callback.onSlideEnd();
            }
        }
        started = false;
        startPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
    }
}
