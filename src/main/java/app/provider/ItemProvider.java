package app.provider;

import java.util.List;

/**
 * Supplies the editor's resource items: those of one type, the recently used ones, and the
 * categories.
 */
public interface ItemProvider {
    List getItems(int type);

    List getRecentItems();

    List getCategories();
}
