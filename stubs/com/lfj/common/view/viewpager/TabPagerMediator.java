/* Stand-in for the com.lfj.common view library: TabPagerMediator, which keeps a CustomTabLayout
 * in step with a ViewPager2 (one tab per page, tapping a tab turns the page). */
package com.lfj.common.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Builds one tab per page of the pager from the binder's layout, rebuilds them when the adapter's
 * data changes, and keeps the selected tab and the current page the same.
 */
public class TabPagerMediator {
    /**
     * Supplies the layout of one tab and fills it for a page.
     */
    public interface TabViewBinder {
        int getTabLayoutId();

        void bindTab(View view, int position);
    }

    private final CustomTabLayout tabLayout;
    private final ViewPager2 viewPager;
    private final TabViewBinder binder;
    private RecyclerView.Adapter<?> adapter;
    private boolean attached;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            tabLayout.setSelectedPosition(position);
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            populateTabs();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            populateTabs();
        }
    };

    public TabPagerMediator(CustomTabLayout tabLayout, ViewPager2 viewPager, TabViewBinder binder) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.binder = binder;
    }

    /**
     * Links the two; the pager must already have its adapter.
     */
    public void attach() {
        if (attached) {
            return;
        }
        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("TabPagerMediator attached before ViewPager2 has an adapter");
        }
        attached = true;
        viewPager.registerOnPageChangeCallback(pageCallback);
        adapter.registerAdapterDataObserver(dataObserver);
        tabLayout.setOnTabClickListener(position -> viewPager.setCurrentItem(position, true));
        populateTabs();
    }

    public void detach() {
        if (!attached) {
            return;
        }
        attached = false;
        viewPager.unregisterOnPageChangeCallback(pageCallback);
        adapter.unregisterAdapterDataObserver(dataObserver);
        tabLayout.setOnTabClickListener(null);
        tabLayout.removeAllTabs();
        adapter = null;
    }

    private void populateTabs() {
        tabLayout.removeAllTabs();
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View tab = inflater.inflate(binder.getTabLayoutId(), tabLayout, false);
            binder.bindTab(tab, i);
            tabLayout.addTab(tab);
        }
        if (count > 0) {
            tabLayout.setSelectedPosition(Math.min(viewPager.getCurrentItem(), count - 1));
        }
    }
}
