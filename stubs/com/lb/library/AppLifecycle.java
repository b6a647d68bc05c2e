/* Stand-in for the com.lb.library utility library: AppLifecycle, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code AppLifecycle.getInstance()} is the same shared instance.
 */
public final class AppLifecycle extends ActivityTracker {
    private AppLifecycle() {
    }
}
