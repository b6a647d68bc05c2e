package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps for a grid mixing large cells (half a row or more, e.g. albums) and small cells (e.g.
 * images): large cells get the large gap, small ones the small gap, and rows spanning the whole
 * width (section headers) none.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int largeSpacing;
    private final int smallSpacing;

    public GridSpacingDecoration(int largeSpacing, int smallSpacing) {
        this.largeSpacing = largeSpacing;
        this.smallSpacing = smallSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || !(manager instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int spanCount = grid.getSpanCount();
        int spanSize = grid.getSpanSizeLookup().getSpanSize(position);
        if (spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spacing = spanSize * 2 >= spanCount ? largeSpacing : smallSpacing;
        int half = spacing / 2;
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
