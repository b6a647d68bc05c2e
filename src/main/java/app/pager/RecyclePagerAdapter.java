package app.pager;

import androidx.viewpager.widget.PagerAdapter;

public abstract class RecyclePagerAdapter extends PagerAdapter {
}
