/*
 * Wraps a raw List passed to the of factory, storing that list itself rather than a copy.
 */
package app.model;

import java.util.List;

public class ItemListHolderThird {
    private final List items;

    private ItemListHolderThird(List items) {
        this.items = items;
    }

    public static ItemListHolderThird of(List items) {
        return new ItemListHolderThird(items);
    }

    public List getItems() {
        return items;
    }
}
