package app.preference;

import app.R;

/**
 * The three sort orders of SortPopup: 0 by date, 1 by name, 2 by size. The stored sort mode
 * (Preferences.getSortMode) indexes TITLES.
 */
public final class SortOptions {
    public static final int DATE = 0;
    public static final int NAME = 1;
    public static final int SIZE = 2;

    /**
     * Titles of the sort orders, indexed by sort mode.
     */
    public static final int[] TITLES = {
            R.string.sort_option_date, R.string.sort_option_name, R.string.sort_option_size
    };

    private SortOptions() {
    }
}
