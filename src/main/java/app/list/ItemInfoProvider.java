package app.list;

/**
 * An adapter that tells how many items it has and the view type of each.
 */
public interface ItemInfoProvider {
    int getItemCount();

    int getItemViewType(int position);
}
