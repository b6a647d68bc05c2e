/* Stand-in for the com.lb.library utility library: CollectionUtils, null-safe list helpers. */
package com.lb.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Null-safe collection helpers. CollectionUtil, ListUtil and ListUtils are other names of
 * this class in the library's versions.
 */
public class CollectionUtils {
    protected CollectionUtils() {
    }

    /**
     * The number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Removes in place every element the predicate matches; returns whether any was removed.
     */
    public static <T> boolean removeIf(Collection<T> collection, Predicate<? super T> predicate) {
        if (collection == null || predicate == null) {
            return false;
        }
        boolean removed = false;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Same as {@link #removeIf}.
     */
    public static <T> boolean removeMatching(Collection<T> collection, Predicate<? super T> predicate) {
        return removeIf(collection, predicate);
    }

    /**
     * Filters out, in place, the elements the predicate matches (same as {@link #removeIf}).
     */
    public static <T> boolean filter(Collection<T> collection, Predicate<? super T> predicate) {
        return removeIf(collection, predicate);
    }

    /**
     * A new list holding the mapped elements, in order; empty for null.
     */
    public static <T, R> List<R> map(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(size(collection));
        if (collection != null) {
            for (T item : collection) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    /**
     * A new modifiable list of the given elements.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return list;
    }
}
