/* Stand-in for the com.lb.library utility library: c_2, the shrunk name of CollectionUtils. */
package com.lb.library;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Alias of {@link CollectionUtils} under its shrunk name.
 */
public final class c_2 extends CollectionUtils {
    private c_2() {
    }

    /**
     * {@link CollectionUtils#removeIf}.
     */
    public static <T> boolean g(Collection<T> collection, Predicate<? super T> predicate) {
        return removeIf(collection, predicate);
    }
}
