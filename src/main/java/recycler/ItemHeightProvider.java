package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter that knows the height of its rows by view type, so that a list can work out its
 * scroll range (fast scroll) without laying every row out.
 */
public interface ItemHeightProvider {
    int getItemHeight(RecyclerView recyclerView, int viewType);
}
