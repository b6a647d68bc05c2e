/*
 * Keeps an empty view and the list swapped through an adapter observer: one is visible and the
 * other gone, depending on the adapter's item count. When fast scroll is on and the content is
 * more than twice the visible height, draw paints a thumb that follows the scroll offset. A down
 * touch on the thumb is intercepted, so later moves jump to the matching adapter position while
 * the first visible row's section label is drawn beside the thumb. The drag-select flag is only
 * stored here for SlidingSelectLayout to read.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery's list: a RecyclerView with an empty view (shown while the adapter has no rows),
 * an optional fast-scroll thumb on the right edge that can be dragged (showing the section label
 * of the adapter when it is a {@link SelectionListener}), and a switch read by
 * {@link SlidingSelectLayout} to allow or forbid drag selection.
 */
public class GalleryRecyclerView extends RecyclerView {

    private View emptyView;
    private boolean fastScrollEnabled;
    private boolean dragSelectEnabled = true;
    private boolean draggingThumb;
    private int fastScrollOffset;
    private int footerHeight;
    private int bottomInset;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();
    private final float density;

    /**
     * Only inserts, removes and full changes can alter the item count, so only these refresh the
     * empty view.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(0x99888888);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(14 * density);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first because registering one observer twice on an
        // adapter throws, as would happen when the same adapter is set again.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // This runs even for a null adapter, which counts as empty.
        updateEmptyView();
    }

    /**
     * The view shown instead of the list while the adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void addHeaderView(View emptyView) {
        setEmptyView(emptyView);
    }

    public void setHeaderView(View emptyView) {
        setEmptyView(emptyView);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The list itself is hidden while empty and shown again once rows arrive.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        // Clears the will-not-draw flag so the overridden draw runs and the thumb is painted.
        setWillNotDraw(false);
        invalidate();
    }

    /**
     * Space kept free at both ends of the fast-scroll track (e.g. for a pinned section header).
     */
    public void setFastScrollOffset(int offset) {
        this.fastScrollOffset = offset;
        invalidate();
    }

    public void setEdgeOffset(int offset) {
        setFastScrollOffset(offset);
    }

    public void setOffset(int offset) {
        setFastScrollOffset(offset);
    }

    public void setBottomSpace(int offset) {
        setFastScrollOffset(offset);
    }

    public void setBottomOffset(int offset) {
        setFastScrollOffset(offset);
    }

    public void setExtraBottomSpace(int offset) {
        setFastScrollOffset(offset);
    }

    /**
     * Space kept free below the fast-scroll track for a footer.
     */
    public void setFooterHeight(int height) {
        this.footerHeight = height;
        invalidate();
    }

    /**
     * Space covered at the bottom (by a bottom bar), kept free below the fast-scroll track.
     */
    public void setBottomInset(int inset) {
        this.bottomInset = inset;
        invalidate();
    }

    public void setDragSelectEnabled(boolean enabled) {
        this.dragSelectEnabled = enabled;
    }

    public boolean isDragSelectEnabled() {
        return dragSelectEnabled;
    }

    private float trackTop() {
        return getPaddingTop() + fastScrollOffset;
    }

    private float trackBottom() {
        // Footer and bottom inset overlap, so only the larger is kept free, not their sum; a
        // height of 2000 with footer 0, inset 150 and offset 40 gives 1810.
        return getHeight() - Math.max(footerHeight, bottomInset) - fastScrollOffset;
    }

    private boolean canFastScroll() {
        // The thumb appears only when the content is more than two visible heights long.
        return fastScrollEnabled && computeVerticalScrollRange() > computeVerticalScrollExtent() * 2;
    }

    private void updateThumbRect() {
        float thumbHeight = 48 * density;
        float thumbWidth = 8 * density;
        float top = trackTop();
        // travel is how far the thumb's top may move; with density 3, a track from 40 to 1810 and
        // a 144px thumb, it is 1626, and it is never negative on a short track.
        float travel = Math.max(0, trackBottom() - top - thumbHeight);
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // This is the scroll offset over the scrollable range, capped at 1; 4000 of 8000 gives
        // 0.5, so the thumb's top sits at 40 + 813 = 853.
        float fraction = range <= 0 ? 0 : Math.min(1f, computeVerticalScrollOffset() / (float) range);
        float y = top + travel * fraction;
        // The thumb is 8dp wide and sits 2dp in from the right edge.
        thumbRect.set(getWidth() - thumbWidth - 2 * density, y, getWidth() - 2 * density, y + thumbHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!canFastScroll()) {
            return;
        }
        updateThumbRect();
        canvas.drawRoundRect(thumbRect, 4 * density, 4 * density, thumbPaint);
        // The label is shown only while the thumb is held, and only if the adapter can supply one.
        if (draggingThumb && getAdapter() instanceof SelectionListener) {
            View first = getChildCount() > 0 ? getChildAt(0) : null;
            int position = first == null ? NO_POSITION : getChildAdapterPosition(first);
            if (position != NO_POSITION) {
                String label = ((SelectionListener) getAdapter()).getSectionLabel(position);
                if (!TextUtils.isEmpty(label)) {
                    // The text is right-aligned, so it ends 12dp left of the thumb, with its
                    // baseline at the thumb's vertical centre.
                    canvas.drawText(label, thumbRect.left - 12 * density, thumbRect.centerY(), labelPaint);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && canFastScroll()) {
            updateThumbRect();
            // The hit area reaches 16dp left of the thumb and extends to the right edge, but only
            // over the thumb's height.
            if (e.getX() >= thumbRect.left - 16 * density && e.getY() >= thumbRect.top && e.getY() <= thumbRect.bottom) {
                draggingThumb = true;
                // Taking the down event sends the rest of the gesture to onTouchEvent instead of
                // to the children or to normal scrolling.
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!draggingThumb) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The finger's place on the whole track, not on the thumb's travel, sets the
                // fraction; the divisor is at least 1, so a collapsed track cannot divide by zero.
                scrollToFraction((e.getY() - trackTop()) / Math.max(1f, trackBottom() - trackTop()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag and redraws so the label disappears.
                draggingThumb = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollToFraction(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        // A fraction of 0.5 over 101 rows gives round(50.0) = 50; the clamp above keeps the result
        // between the first and last row.
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        scrollToPosition(position);
        invalidate();
    }
}
