package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large objects (lists of entities) from one screen to the next without putting them in an
 * Intent: the sender puts them under a key, the receiver takes them back. TempStore, DataCache and
 * RequestStore are other names of this store.
 */
public class DataHolder {
    private static final Map<String, Object> DATA = new HashMap<>();

    protected DataHolder() {
    }

    public static void put(String key, Object value) {
        synchronized (DATA) {
            DATA.put(key, value);
        }
    }

    /**
     * The object under the key, or null; with remove set, the key is cleared as well.
     */
    public static Object get(String key, boolean remove) {
        synchronized (DATA) {
            return remove ? DATA.remove(key) : DATA.get(key);
        }
    }

    public static Object get(String key) {
        return get(key, false);
    }

    public static Object remove(String key) {
        synchronized (DATA) {
            return DATA.remove(key);
        }
    }
}
