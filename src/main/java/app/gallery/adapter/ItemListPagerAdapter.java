/*
 * Serves a list of BasePage objects to a ViewPager. instantiateItem attaches a page to the
 * container and returns the page itself as the key, and destroyItem detaches it. isViewFromObject
 * matches a view against that page's createView result.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.gallery.page.BasePage;

import java.util.List;

public class ItemListPagerAdapter extends PagerAdapter {

    private final List pages;
    private final List titles;

    public ItemListPagerAdapter(List pages, List titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((BasePage) this.pages.get(position)).detach();
    }

    @Override
    public int getCount() {
        // A null page list gives a count of 0.
        List list = this.pages;
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List list = this.titles;
        // The title index wraps, so 2 titles over 5 pages gives page 4 title 0. A null list gives
        // "", and so does an empty one.
        return list != null && !list.isEmpty() ? (CharSequence) list.get(position % list.size()) : "";
    }

    @Override
    public Object instantiateItem(View view, int position) {
        BasePage basePage = (BasePage) this.pages.get(position);
        basePage.attach((ViewGroup) view);
        return basePage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePage) object).createView();
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void finishUpdate(View view) {
    }
}
