/* Stand-in for the com.lb.library utility library: ActivityStack, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code ActivityStack.getInstance()} is the same shared instance.
 */
public final class ActivityStack extends ActivityTracker {
    private ActivityStack() {
    }
}
