/* Stand-in for the com.lfj.common view library: CustomTabLayout, a horizontally scrolling row of
 * tab views that the caller inflates (see TabPagerMediator). */
package com.lfj.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of custom tab views, one selected at a time, scrolled so that the selected tab shows.
 */
public class CustomTabLayout extends HorizontalScrollView {
    /**
     * Told when the user taps a tab.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout tabStrip;
    private int selectedPosition = -1;
    private OnTabClickListener tabClickListener;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void removeAllTabs() {
        tabStrip.removeAllViews();
        selectedPosition = -1;
    }

    /**
     * Appends a tab view at the end of the row.
     */
    public void addTab(View tabView) {
        final int position = tabStrip.getChildCount();
        tabView.setOnClickListener(v -> {
            if (tabClickListener != null) {
                tabClickListener.onTabClick(position);
            }
        });
        // The tab keeps the width and height its own layout asks for.
        ViewGroup.LayoutParams own = tabView.getLayoutParams();
        tabStrip.addView(tabView, new LinearLayout.LayoutParams(
                own != null ? own.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                own != null ? own.height : ViewGroup.LayoutParams.MATCH_PARENT));
        tabView.setSelected(position == selectedPosition);
    }

    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Marks the tab selected and scrolls it into view.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        final View tab = getTabAt(position);
        if (tab != null) {
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
    }
}
