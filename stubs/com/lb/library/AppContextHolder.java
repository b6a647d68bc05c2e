/* Stand-in for the com.lb.library utility library: AppContextHolder, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code AppContextHolder.getInstance()} is the same shared instance.
 */
public final class AppContextHolder extends ActivityTracker {
    private AppContextHolder() {
    }
}
