/*
 * Decides, for ItemTouchHelper, which rows can be dragged and where, and carries out each move.
 * getMovementFlags and canDropOver ask the filter through accepts, and onMove has the adapter move
 * its data and then notifies the move. onSelectedChanged and clearView bracket a drag by telling
 * the held view holder through whichever drag and press interfaces it implements. The enabled flag
 * gates both movement and long-press start, and swiping is always off.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.ItemMoveCallback;

/**
 * Drag-to-reorder for an {@link ItemTouchHelper}. Only positions accepted by the filter can be
 * picked up or dropped on. The adapter (a {@link SelectionAdapter} or {@link ItemMoveCallback})
 * moves the row in its data; the held view holder is told through {@link DragListener} and the
 * press interfaces.
 */
public class SelectionCallback extends ItemTouchHelper.Callback {

    /**
     * Decides whether the row at an adapter position takes part in dragging.
     */
    public interface Filter {
        /**
         * Receives only real adapter positions, never NO_POSITION.
         */
        boolean accept(int position);
    }

    private final Filter filter;
    /**
     * When off, no row reports movement flags and a long press no longer starts a drag.
     */
    private boolean enabled = true;
    private boolean longPressEnabled = true;
    private boolean singleMode;

    public SelectionCallback(Filter filter) {
        this.filter = filter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setSelectable(boolean selectable) {
        setEnabled(selectable);
    }

    /**
     * Whether a long press starts a drag by itself; when off, the adapter calls startDrag.
     */
    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
    }

    /**
     * In single (list) mode rows move only up and down.
     */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    private boolean accepts(RecyclerView.ViewHolder holder) {
        // getAdapterPosition returns NO_POSITION while a holder is being removed or awaits a
        // layout, and such a holder is refused.
        int position = holder.getAdapterPosition();
        // A null filter accepts every position.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.accept(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!enabled || !accepts(viewHolder)) {
            // With no flags, ItemTouchHelper will not start a drag on this holder.
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (!singleMode) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabled && longPressEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return accepts(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The target is checked again, and both positions must still be known before the data is
        // touched.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !accepts(target)) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // SelectionAdapter is checked first, so an adapter implementing both interfaces is moved
        // only through it.
        if (adapter instanceof SelectionAdapter) {
            ((SelectionAdapter) adapter).onItemMove(from, to);
        } else if (adapter instanceof ItemMoveCallback) {
            ((ItemMoveCallback) adapter).onItemMove(from, to);
        } else {
            // Returning false tells ItemTouchHelper that nothing moved.
            return false;
        }
        // The data is moved first so the adapter's rows match when RecyclerView animates the
        // change.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    /**
     * Swipe is never enabled and no swipe flags are returned, so this has nothing to do.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper also calls this with a null holder when the drag ends; that case is left
        // to clearView.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // A holder implementing ItemDragListener matches here too, since that interface
            // extends DragListener.
            if (viewHolder instanceof DragListener) {
                ((DragListener) viewHolder).onDragStart();
            }
            if (viewHolder instanceof PressListener) {
                ((PressListener) viewHolder).onPressed();
            }
            if (viewHolder instanceof PressScaleListener) {
                ((PressScaleListener) viewHolder).onPressDown();
            }
            if (viewHolder instanceof PressAnimatable) {
                ((PressAnimatable) viewHolder).startPressAnimation();
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Each interface gets the closing call that matches the one it got when the drag began, in
        // the same order.
        if (viewHolder instanceof DragListener) {
            ((DragListener) viewHolder).onDragEnd();
        }
        if (viewHolder instanceof PressListener) {
            ((PressListener) viewHolder).onPressReleased();
        }
        if (viewHolder instanceof PressScaleListener) {
            ((PressScaleListener) viewHolder).onPressCancel();
        }
        if (viewHolder instanceof PressAnimatable) {
            ((PressAnimatable) viewHolder).stopPressAnimation();
        }
    }
}
