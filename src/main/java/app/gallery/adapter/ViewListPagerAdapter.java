package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Each page is a prebuilt view kept in a list, and the page key returned by instantiateItem is
 * that same view, so isViewFromObject is an identity check.
 */
public class ViewListPagerAdapter extends PagerAdapter {

    private final List titles;
    private final List views;

    public ViewListPagerAdapter(List views, List titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Removes the view stored at this position rather than object; the two are the same because
        // instantiateItem returns the stored view.
        viewGroup.removeView(((View) this.views.get(position)));
    }

    @Override
    public int getCount() {
        List list = this.views;
        // A null view list counts as zero pages.
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List list = this.titles;
        // The title index wraps, so a shorter title list repeats: 2 titles over 5 pages gives page
        // 4 title 0. A null or empty list gives "".
        return list != null && !list.isEmpty() ? (CharSequence) list.get(position % list.size()) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        viewGroup.addView(((View) this.views.get(position)));
        return this.views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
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
        // Every page reports POSITION_NONE, so all pages are re-created whenever a data change is
        // notified.
        return PagerAdapter.POSITION_NONE;
    }
}
