/* Stand-in for the com.lb.library utility library: CollectionUtil, another name of CollectionUtils. */
package com.lb.library;

/**
 * Alias of {@link CollectionUtils}; its static helpers are called through this name.
 */
public final class CollectionUtil extends CollectionUtils {
    private CollectionUtil() {
    }
}
