package app.pager;

import androidx.viewpager.widget.ViewPager;

/**
 * A transition drawn while the memories slideshow turns a page.
 */
public interface PageTransformer extends ViewPager.PageTransformer {
}
