package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tabs over a ViewPager: one title per page (the adapter's page titles, sharing the width), a
 * line under the current page's title that follows the swipe, and a tap on a title opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    private int selectedTextColor = 0xFF000000;
    private int textColor = 0x99000000;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        TypedValue value = new TypedValue();
        int color = 0xFF2196F3;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        indicatorPaint.setColor(color);
    }

    /** Colours of the current page's title and of the others. */
    public void setTabTextColors(int selectedColor, int color) {
        this.selectedTextColor = selectedColor;
        this.textColor = color;
        updateSelection(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the titles from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        updateSelection(currentPosition);
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setTextColor(i == selected ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
