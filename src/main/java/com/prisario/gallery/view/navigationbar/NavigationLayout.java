package com.prisario.gallery.view.navigationbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The bottom navigation of the main screen: each child is one tab (children declared in the
 * layout, or added with {@link #addItem(int, CharSequence)}). Tapping a tab selects it, the
 * selected tab is marked selected, and when bound to a ViewPager the tab and the page follow
 * each other.
 */
public class NavigationLayout extends LinearLayout {

    /**
     * Told when a tab is tapped.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private OnItemSelectedListener listener;
    private ViewPager viewPager;
    private int selectedIndex = -1;

    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren();
    }

    /**
     * Adds a tab with an icon above its title.
     */
    public View addItem(int iconRes, CharSequence title) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        item.addView(icon, new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The selected tab's title shows in the accent colour, the others in grey.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF3D7BF7, 0xFF757575}));
        text.setDuplicateParentStateEnabled(true);
        item.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        bindChildren();
        return item;
    }

    private void bindChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> {
                setSelectedIndex(index);
                if (viewPager != null && viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index, false);
                }
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            });
        }
        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Tapping a tab shows its page, and a page shown by swiping marks its tab.
     */
    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedIndex(position);
            }
        });
        setSelectedIndex(pager.getCurrentItem());
    }

    /** Marks the tab at index as selected. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
