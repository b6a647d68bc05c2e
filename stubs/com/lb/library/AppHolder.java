/* Stand-in for the com.lb.library utility library: AppHolder, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code AppHolder.getInstance()} is the same shared instance.
 */
public final class AppHolder extends ActivityTracker {
    private AppHolder() {
    }
}
