/* Stand-in for the com.lb.library utility library: ListUtils, another name of CollectionUtils. */
package com.lb.library;

/**
 * Alias of {@link CollectionUtils}; its static helpers are called through this name.
 */
public final class ListUtils extends CollectionUtils {
    private ListUtils() {
    }
}
