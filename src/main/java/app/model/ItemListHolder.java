/*
 * Wraps a raw List given to the of factory, storing that list itself, not a copy.
 */
package app.model;

import java.util.List;

public class ItemListHolder {
    private final List items;

    private ItemListHolder(List items) {
        this.items = items;
    }

    public static ItemListHolder of(List items) {
        return new ItemListHolder(items);
    }

    public List getItems() {
        return items;
    }
}
