package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter built from view holders, like a RecyclerView adapter: pages that leave the
 * pager are kept, and one the subclass accepts with {@link #canReuse(Holder)} is bound again for
 * a new page instead of inflating another.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {

    /**
     * The views of one page and the position it shows.
     */
    public static class Holder {
        public final View itemView;
        private int position = -1;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<Holder> recycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract Holder onCreateHolder(ViewGroup parent, int position);

    public abstract void onBindHolder(Holder holder);

    /**
     * Whether a page that left the pager may show another position.
     */
    public boolean canReuse(Holder holder) {
        return true;
    }

    /**
     * Rebinds every page after the data changed.
     */
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Holder holder = null;
        for (int i = 0; i < recycled.size(); i++) {
            if (canReuse(recycled.get(i))) {
                holder = recycled.remove(i);
                break;
            }
        }
        if (holder == null) {
            holder = onCreateHolder(container, position);
        }
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        holder.position = -1;
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof Holder && ((Holder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
