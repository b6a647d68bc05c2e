/*
 * Adds space only on the outer side of a list's first and last items, left/right or top/bottom by
 * the layout manager's orientation; inner gaps stay zero.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Padding before the first and after the last item of a list (left/right when horizontal,
 * top/bottom when vertical).
 */
public class EdgeItemDecoration extends RecyclerView.ItemDecoration {

    private final int startSpace;
    private final int endSpace;

    public EdgeItemDecoration(int startSpace, int endSpace) {
        this.startSpace = startSpace;
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Any layout manager that is not a LinearLayoutManager gets the vertical case.
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        // With one item, position 0 is also count - 1, so it gets both spaces; a view reporting
        // position -1 gets neither.
        int start = position == 0 ? startSpace : 0;
        int end = position == count - 1 ? endSpace : 0;
        if (horizontal) {
            outRect.set(start, 0, end, 0);
        } else {
            outRect.set(0, start, 0, end);
        }
    }
}
