/*
 * Wraps a raw List passed to the of factory, storing that list itself rather than a copy.
 */
package app.model;

import java.util.List;

public class ItemListHolderSecond {
    private final List items;

    private ItemListHolderSecond(List items) {
        this.items = items;
    }

    public static ItemListHolderSecond of(List items) {
        return new ItemListHolderSecond(items);
    }

    public List getItems() {
        return items;
    }
}
