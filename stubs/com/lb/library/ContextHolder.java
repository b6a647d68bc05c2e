/* Stand-in for the com.lb.library utility library: ContextHolder, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code ContextHolder.getInstance()} is the same shared instance.
 */
public final class ContextHolder extends ActivityTracker {
    private ContextHolder() {
    }
}
