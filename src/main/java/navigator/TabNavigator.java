/*
 * Draws a tab strip that follows a pager. The adapter supplies the title views and an indicator,
 * build lays them out, and the page callbacks move the indicator and mark the selected title. Each
 * call to setAdjustMode or setAdapter rebuilds the whole strip and keeps selectedPosition, so the
 * selection survives the rebuild. The indicator sits under the titles in the same frame and is
 * moved between two neighbouring title views by the scroll offset.
 */
package navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import tab.TabIndicator;
import tab.TabNavigatorAdapter;
import tab.TabTitleView;

/**
 * A row of tab titles with a highlight behind the current one, both from a
 * {@link TabNavigatorAdapter}. It follows the pager through the page callbacks that
 * {@link com.prisario.gallery.view.magicindicator.MagicIndicator} passes on. In adjust mode the
 * titles share the width equally; otherwise they take their own width and the row scrolls.
 */
public class TabNavigator extends FrameLayout {

    private TabNavigatorAdapter adapter;
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private TabIndicator indicator;
    /**
     * Kept across rebuilds; onPageSelected stores it even before any title exists.
     */
    private int selectedPosition;

    public TabNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        build();
    }

    public void setFitMode(boolean fitMode) {
        setAdjustMode(fitMode);
    }

    public void setAdapter(TabNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    public TabNavigatorAdapter getAdapter() {
        return adapter;
    }

    private void build() {
        // Views from the previous build are dropped, and with no adapter the strip stays empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        FrameLayout row = new FrameLayout(getContext());
        // Adjust mode fits the row to this view; otherwise a horizontal scroller holds a row as
        // wide as its titles, and the row fills the viewport when the titles are narrower.
        if (adjustMode) {
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            HorizontalScrollView scroller = new HorizontalScrollView(getContext());
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.setFillViewport(true);
            scroller.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        // Added before the titles, so it is drawn behind them; an indicator that is not a View
        // still receives the scroll callbacks.
        if (indicator instanceof View) {
            row.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            TabTitleView title = adapter.getTitleView(getContext(), i);
            if (title instanceof View) {
                // Weight 1 with zero width shares the width equally: four titles in 360 px get 90
                // px each.
                LinearLayout.LayoutParams params = adjustMode
                        ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, params);
            }
        }
        // Titles get their widths only at layout, so the indicator is placed again at the selected
        // title each time the container is laid out.
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> onPageScrolled(selectedPosition, 0f, 0));
        onPageSelected(selectedPosition);
    }

    private View titleAt(int position) {
        if (titleContainer == null || position < 0 || position >= titleContainer.getChildCount()) {
            // A position out of range, such as the title after the last page, gives null to the
            // indicator.
            return null;
        }
        return titleContainer.getChildAt(position);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(titleAt(position), titleAt(position + 1), positionOffset);
        }
    }

    public void onPageSelected(int position) {
        selectedPosition = position;
        if (titleContainer == null) {
            return;
        }
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof TabTitleView) {
                ((TabTitleView) child).onSelected(i == position);
            }
        }
        onPageScrolled(position, 0f, 0);
    }

    public void onPageScrollStateChanged(int state) {
    }
}
