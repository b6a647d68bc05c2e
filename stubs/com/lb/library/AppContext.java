/* Stand-in for the com.lb.library utility library: AppContext, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code AppContext.getInstance()} is the same shared instance.
 */
public final class AppContext extends ActivityTracker {
    private AppContext() {
    }
}
