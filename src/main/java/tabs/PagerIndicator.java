package tabs;

import tab.TabIndicator;

/**
 * The highlight of a tab row, as {@link TabIndicator}.
 */
public interface PagerIndicator extends TabIndicator {
}
