/*
 * Places an optional single header view ahead of the rows a subclass supplies. With a header,
 * position 0 has view type 0 and every later position is type 1, mapped to data index position -
 * 1. Without a header, every position is type 1 and maps one-to-one. Subclasses give getDataCount,
 * createItemViewHolder and bindData. The header view is handed to its holder as is and is never
 * bound.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Null means there is no header row. Setting it redraws all rows, because every position
     * shifts by one.
     */
    private View header;

    public void setHeader(View header) {
        this.header = header;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 data rows with a header gives 6 items.
        if (header == null) {
            return getDataCount();
        }
        return getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (header == null) {
            return 1;
        }
        if (position == 0) {
            return 0;
        }
        return 1;
    }


    protected abstract int getDataCount();

    /**
     * Uses the layout position. With a header, layout position 3 maps to data index 2.
     */
    public int getDataPosition(HeaderViewHolder headerViewHolder) {
        int position = headerViewHolder.getLayoutPosition();
        if (header == null) {
            return position;
        }
        return position - 1;
    }


    public abstract void bindData(HeaderViewHolder headerViewHolder, int position, List list);

    public void bindItem(HeaderViewHolder headerViewHolder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        // A full bind passes null payloads to bindData.
        bindData(headerViewHolder, getDataPosition(headerViewHolder), null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Types 0 and 2 fill the whole row; every other type takes one column.
                    if (HeaderFooterAdapter.this.getItemViewType(position) == 0
                            || HeaderFooterAdapter.this.getItemViewType(position) == 2) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        // Partial binds go through the same header skip as full binds but keep their payloads.
        bindItemWithPayload((HeaderViewHolder) holder, position, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HeaderViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        applyFullSpan((HeaderViewHolder) holder);
    }

    public void bindItemWithPayload(HeaderViewHolder headerViewHolder, int position, List list) {
        if (getItemViewType(position) == 0) {
            return;
        }
        bindData(headerViewHolder, getDataPosition(headerViewHolder), list);
    }

    public abstract HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType);

    public void applyFullSpan(HeaderViewHolder headerViewHolder) {
        // Runs the base attach callback first. In a staggered grid, the holder at layout position
        // 0 gets full span and every other holder has it cleared, which also resets reused
        // holders.
        super.onViewAttachedToWindow(headerViewHolder);
        ViewGroup.LayoutParams layoutParams = headerViewHolder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(headerViewHolder.getLayoutPosition() == 0);
        }
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A header holder is built only when a header exists and the type is 0. Every other type
        // goes to the subclass.
        if (this.header == null || viewType != 0) {
            return createItemViewHolder(viewGroup, viewType);
        }
        return new HeaderViewHolder(this.header);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

}
