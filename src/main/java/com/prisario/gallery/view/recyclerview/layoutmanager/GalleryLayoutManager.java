/*
 * Keeps one selected adapter position and sets each visible child's selected state to match it
 * after every layout pass and scroll, so views brought in or rebound show the right state.
 * selectPosition stores the position and asks the attached RecyclerView to smooth scroll, which
 * the parent class turns into a centering scroll. Taps are found by a GestureDetector fed from an
 * item-touch listener that never intercepts, so scrolling and child touches keep working. The
 * RecyclerView reference and the touch listener exist only between onAttachedToWindow and
 * onDetachedFromWindow.
 */
package com.prisario.gallery.view.recyclerview.layoutmanager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thumbnail strip: the selected item is marked selected and scrolled to the middle, and a tap
 * on an item is reported to the {@link OnItemClickListener}.
 */
public class GalleryLayoutManager extends ScrollToCenterLayoutManager {

    /**
     * A tap on the item view at an adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    /**
     * NO_POSITION matches no child, so nothing is marked selected until selectPosition is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private RecyclerView.OnItemTouchListener touchListener;

    public GalleryLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Marks position as the selected item and scrolls it to the middle of the strip.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        updateSelection();
        // The selection is stored and shown even when not attached or out of range; only the
        // scroll needs both, e.g. with 5 items position 5 marks nothing and does not scroll.
        if (recyclerView != null && position >= 0 && position < getItemCount()) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                // getPosition gives the child's adapter position, so a recycled view rebound to
                // another item gets its state from the item, not from the view.
                child.setSelected(getPosition(child) == selectedPosition);
            }
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A layout pass can add or rebind children, so their selected state is set again
        // afterwards.
        updateSelection();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        // Scrolling brings new children on screen, which need their selected state too.
        updateSelection();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateSelection();
        return scrolled;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null || itemClickListener == null) {
                    return false;
                }
                // Can be NO_POSITION while adapter changes are not yet laid out; such taps are
                // dropped.
                int position = recyclerView.getChildAdapterPosition(child);
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                itemClickListener.onItemClick(child, position);
                return true;
            }
        });
        touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every event goes to the detector, but false is returned so the RecyclerView
                // still scrolls and its children still get their touches.
                detector.onTouchEvent(e);
                return false;
            }
        };
        // Removed again on detach, so attaching the manager again does not stack listeners.
        view.addOnItemTouchListener(touchListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (touchListener != null) {
            view.removeOnItemTouchListener(touchListener);
            touchListener = null;
        }
        // After this selectPosition only marks views and no longer scrolls.
        recyclerView = null;
    }
}
