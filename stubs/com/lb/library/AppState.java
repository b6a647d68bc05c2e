/* Stand-in for the com.lb.library utility library: AppState, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code AppState.getInstance()} is the same shared instance.
 */
public final class AppState extends ActivityTracker {
    private AppState() {
    }
}
