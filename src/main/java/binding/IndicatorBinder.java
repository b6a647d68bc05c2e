package binding;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.view.magicindicator.MagicIndicator;

/**
 * Makes a tab indicator follow a ViewPager, as {@link ViewPagerBinder} does.
 */
public final class IndicatorBinder {

    private IndicatorBinder() {
    }

    public static void bind(MagicIndicator indicator, ViewPager viewPager) {
        ViewPagerBinder.bind(indicator, viewPager);
    }
}
