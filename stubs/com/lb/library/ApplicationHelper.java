/* Stand-in for the com.lb.library utility library: ApplicationHelper, another name of its
 * application-state singleton (see ActivityTracker). */
package com.lb.library;

/**
 * Alias of {@link ActivityTracker}: {@code ApplicationHelper.getInstance()} is the same shared instance.
 */
public final class ApplicationHelper extends ActivityTracker {
    private ApplicationHelper() {
    }
}
