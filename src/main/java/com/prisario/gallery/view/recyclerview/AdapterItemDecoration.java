/*
 * Gives each grid cell the same gap on every side, based on the display density. Section header
 * rows, found through the SectionProvider, and views with no adapter position get no offset.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of an adapter's grid, none around its section header rows.
 */
public class AdapterItemDecoration extends RecyclerView.ItemDecoration {

    private final SectionProvider sections;
    private final int spacing;

    public AdapterItemDecoration(Context context, SectionProvider sections) {
        this.sections = sections;
        // The gap is at least 2px, so each side gets at least 1px; a density of 2.625 rounds to 3.
        this.spacing = Math.max(2, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || sections.isSectionHeader(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int half = spacing / 2;
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
