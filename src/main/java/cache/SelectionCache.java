package cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection kept while an album screen hands its items to another screen; cleared when the
 * album screen closes.
 */
public final class SelectionCache {

    private static final List<Object> ITEMS = new ArrayList<>();

    private SelectionCache() {
    }

    public static synchronized void put(List<?> items) {
        ITEMS.clear();
        if (items != null) {
            ITEMS.addAll(items);
        }
    }

    public static synchronized List<Object> get() {
        return new ArrayList<>(ITEMS);
    }

    public static synchronized void clear() {
        ITEMS.clear();
    }
}
