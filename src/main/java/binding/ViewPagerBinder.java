/*
 * Forwards every page-change event of a ViewPager to a MagicIndicator through one listener that
 * passes scroll, selection and scroll-state calls through unchanged.
 */
package binding;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.magicindicator.MagicIndicator;

/**
 * Makes a tab indicator follow a ViewPager.
 */
public final class ViewPagerBinder {

    private ViewPagerBinder() {
    }

    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // The listener only hears later changes, so this call makes the indicator mark the page
        // already showing when bind runs.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
