package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Separates groups: a gap above every section header row but the first. Without a
 * {@link SectionProvider} adapter it does nothing.
 */
public class GroupDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerView.Adapter adapter;
    private final int groupGap;

    public GroupDecoration(Context context, RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        this.groupGap = Math.round(12 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 && adapter instanceof SectionProvider && ((SectionProvider) adapter).isSectionHeader(position)) {
            outRect.top = groupGap;
        }
    }
}
