/* Stand-in for the com.lb.library utility library: ListUtil, another name of CollectionUtils. */
package com.lb.library;

/**
 * Alias of {@link CollectionUtils}; its static helpers are called through this name.
 */
public final class ListUtil extends CollectionUtils {
    private ListUtil() {
    }
}
