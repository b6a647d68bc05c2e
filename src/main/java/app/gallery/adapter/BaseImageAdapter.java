/*
 * Adapts a flat entity list to a RecyclerView, where group entries act as section headings and all
 * other entries as media cells, with an optional block of leading header rows that subclasses
 * declare through getHeaderCount. Each adapter position is turned into a list index by subtracting
 * getHeaderCount. getItemViewType classifies positions, and onCreateViewHolder and
 * onBindViewHolder route on that result to the abstract create and bind hooks that subclasses
 * implement. onAttachedToRecyclerView reshapes a GridLayoutManager so that headings fill a row,
 * and the label, row-count and counting helpers scan the same list.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ToolSettings;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SectionProvider;
import com.prisario.gallery.view.recyclerview.SelectionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.list.ItemInfoProvider;
import recycler.ItemHeightProvider;

public abstract class BaseImageAdapter extends RecyclerView.Adapter implements SelectionListener, SectionProvider, ItemInfoProvider, ItemHeightProvider {

    /**
     * Shared backing list that subclasses fill. getItems and getDataCount return this same
     * instance, so any outside change to it must be followed by a notify call on the adapter.
     */
    protected final List<BaseImageEntity> items = new ArrayList<>();

    /**
     * 创建头部视图持有者
     * 
     * @param parent 父视图
     * @param viewType 视图类型
     * @return RecyclerView.ViewHolder实例
     */
    protected RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        // The default returns null. A subclass that reports headers must override this, because
        // onCreateViewHolder returns its result for the header view type.
        return null;
    }

    /**
     * 创建视图类型为1的视图持有者
     * 
     * @param parent 父视图
     * @param viewType 视图类型
     * @return RecyclerView.ViewHolder实例
     */
    public abstract RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType);

    /**
     * 检查指定位置的视图类型是否为1
     * 
     * @param position 项目位置
     * @return 视图类型为1时返回true，否则返回false
     */
    @Override
    public boolean isSectionHeader(int position) {
        // A position is a section heading when its view type is 1. That covers group entries and
        // any position whose entry could not be read.
        return getItemViewType(position) == 1;
    }

    /**
     * 获取项目总数，包括头部
     * 
     * @return 项目总数
     */
    @Override
    public int getItemCount() {
        return items.size() + getHeaderCount();
    }

    /**
     * 获取指定位置项目的视图类型
     * 
     * @param position 项目位置
     * @return 视图类型常量
     */
    @Override
    public int getItemViewType(int position) {
        // Headers are checked first so that header rows never index into the list.
        if (isHeaderPosition(position)) {
            return 19491001;
        }
        BaseImageEntity imageEntity = null;
        // An out-of-range index throws and leaves imageEntity null, so that position is classed as
        // type 1. For example, with no headers and 3 items, position 5 makes get(5) throw and the
        // method returns 1.
        try {
            imageEntity = items.get(position - getHeaderCount());
        } catch (Exception ignored) {
        }
        return (imageEntity == null || imageEntity.isGroup()) ? 1 : 2;
    }

    /**
     * 获取指定位置的标签字符串
     * 
     * @param position 项目位置
     * @return 标签字符串
     */
    @Override
    public String getSectionLabel(int position) {
        // Headers, negative positions and positions past the end all return an empty label. For
        // example, with no headers and 10 items, position 10 gives 10 >= 10 and returns "".
        if (isHeaderPosition(position) || position < 0 || position - getHeaderCount() >= this.items.size()) {
            return "";
        }
        String date;
        try {
            date = items.get(position - getHeaderCount()).getLabel();
        } catch (Exception ignored) {
            date = "";
        }
        // A null label is normalised to "", so callers never receive null.
        return TextUtils.isEmpty(date) ? "" : date;
    }

    /**
     * 获取指定位置项目应占用的行数
     * 
     * @param position 项目位置
     * @return 占用的行数，-1表示无法确定
     */
    @Override
    public int getSectionRowCount(int position) {
        // Header positions give a negative index and are rejected here along with indices past the
        // end.
        int index = position - getHeaderCount();
        if (index < 0 || index >= this.items.size()) {
            return -1;
        }
        try {
            // Row count is the group's child count divided by the column count, rounded up. For
            // example, 7 children in 3 columns gives 7/3 = 2.33, which rounds up to 3 rows. Zero
            // children or a thrown error falls through and returns -1.
            int childCount = items.get(index).getChildCount();
            if (childCount > 0) {
                return (int) Math.ceil((1.0f * childCount) / getSpanCount());
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Despite its name, this returns the live entity list itself, not a count.
     */
    public List getDataCount() {
        return this.items;
    }

    /**
     * Collects non-group entries, assuming each one is an ImageEntity. If a cast or null entry
     * throws, the entries gathered before that point are still returned.
     */
    public List getImages() {
        List<ImageEntity> list = new ArrayList<>();
        try {
            for (BaseImageEntity entity : this.items) {
                if (!entity.isGroup()) {
                    list.add((ImageEntity) entity);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /**
     * Counts non-group entries. An exception during the scan, such as a concurrent modification,
     * returns the count reached so far.
     */
    public int countImages() {
        int count = 0;
        try {
            Iterator it = this.items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BaseImageEntity entity = (BaseImageEntity) it.next();
                if (!entity.isGroup()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * The column count comes from the global settings, not from the layout manager, so
     * getSectionRowCount follows the settings value.
     */
    protected int getSpanCount() {
        return ToolSettings.getInstance().getEffectiveCount();
    }

    /**
     * Defaults to no header rows. Every position calculation in this class subtracts this value,
     * so overrides must stay consistent with createHeaderHolder and bindHeaderHolder.
     */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Headers always occupy the first getHeaderCount positions.
     */
    protected boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * 检查视图类型是否为头部类型
     * 
     * @param viewType 视图类型
     * @return 如果是头部类型返回true，否则返回false
     */
    protected boolean isHeaderViewType(int viewType) {
        // This must match the constant returned by getItemViewType for header rows.
        return viewType == 19491001;
    }

    /**
     * 检查视图类型是否为1
     * 
     * @param viewType 视图类型
     * @return 视图类型为1时返回true，否则返回false
     */
    public boolean isImageViewType(int viewType) {
        // Type 1 is the section heading (group) type, despite the method name.
        return viewType == 1;
    }

    /**
     * 当适配器附加到RecyclerView时调用
     * 
     * @param recyclerView 附加的RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // The column count is captured before it is multiplied below, so the span lookup can
            // recover the original number of cells per row.
            final int spanCount = manager.getSpanCount();
            if (getHeaderCount() > 0) {
                // The span total is scaled so several header rows can share one row equally. For
                // example, 4 columns and 2 headers give 8 spans.
                manager.setSpanCount(getHeaderCount() * spanCount);
            }
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (BaseImageAdapter.this.isHeaderPosition(position)) {
                        // With 8 spans and 2 headers, each header gets 8 / 2 = 4 spans, so both
                        // headers sit on one row.
                        return manager.getSpanCount() / BaseImageAdapter.this.getHeaderCount();
                    }
                    if (BaseImageAdapter.this.isSectionHeader(position)) {
                        // Section headings always take the full span total, which starts them on a
                        // row of their own.
                        return manager.getSpanCount();
                    }
                    // With 8 spans and 4 original columns, a cell gets 8 / 4 = 2 spans, which
                    // keeps 4 cells per row. Without headers, each cell takes 1 span.
                    return getHeaderCount() > 0 ? manager.getSpanCount() / spanCount : 1;
                }
            });
        }
    }

    /**
     * 绑定ViewHolder数据
     * 
     * @param holder ViewHolder
     * @param position 项目位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A fresh empty list is passed so that subclasses never receive null payloads on a full
        // bind.
        if (isHeaderPosition(position)) {
            bindHeaderHolder(holder, position, null);
            return;
        }
        if (isSectionHeader(position)) {
            // Group entries go to bindImageHolder and all other entries to bindDefaultHolder. Both
            // receive the list index, not the adapter position.
            bindImageHolder(holder, position - getHeaderCount(), new ArrayList());
        } else {
            bindDefaultHolder(holder, position - getHeaderCount(), new ArrayList());
        }
    }

    /**
     * 绑定ViewHolder数据（带负载）
     * 
     * @param holder ViewHolder
     * @param position 项目位置
     * @param payloads 负载数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView binds through this overload. Payloads such as "check" from refresh let
        // subclasses do a partial update, and an empty list means a full bind.
        if (isHeaderPosition(position)) {
            bindHeaderHolder(holder, position, payloads);
            return;
        }
        if (isSectionHeader(position)) {
            bindImageHolder(holder, position - getHeaderCount(), payloads);
        } else {
            bindDefaultHolder(holder, position - getHeaderCount(), payloads);
        }
    }

    /**
     * 创建ViewHolder
     * 
     * @param parent 父视图
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderViewType(viewType)) {
            return createHeaderHolder(parent, viewType);
        }
        // Type 1 (group) builds its holder through createImageHolder and every other type through
        // createDefaultHolder.
        return isImageViewType(viewType) ? createImageHolder(parent, viewType) : createDefaultHolder(parent, viewType);
    }

    /**
     * 绑定头部视图持有者
     * 
     * @param holder 视图持有者
     * @param position 位置
     * @param payloads 负载数据
     */
    protected void bindHeaderHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
    }

    /**
     * 绑定默认视图持有者
     * 
     * @param holder 视图持有者
     * @param position 位置
     * @param payloads 负载数据
     */
    public abstract void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * 绑定视图类型为1的视图持有者
     * 
     * @param holder 视图持有者
     * @param position 位置
     * @param payloads 负载数据
     */
    public abstract void bindImageHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * 创建默认视图持有者
     * 
     * @param parent 父视图
     * @param viewType 视图类型
     * @return RecyclerView.ViewHolder实例
     */
    public abstract RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int viewType);

    /**
     * 刷新所有项目的选中状态
     */
    public void refresh() {
        // Rebinds every position, headers included, with a "check" payload rather than resetting
        // the data.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * 查找指定实体在列表中的索引
     * 
     * @param entity 要查找的实体
     * @return 索引位置，如果未找到则返回-1
     */
    public int positionOf(ImageEntity entity) {
        // Returns a list index, not an adapter position; adding getHeaderCount gives the position.
        // The lookup uses equals and returns -1 when the entity is absent.
        return this.items.indexOf(entity);
    }

    /**
     * Alias of positionOf.
     */
    public int indexOf(ImageEntity entity) {
        return positionOf(entity);
    }

    /**
     * Alias of positionOf.
     */
    public int indexOfEntity(ImageEntity entity) {
        return positionOf(entity);
    }

    /**
     * Returns the same live list as getDataCount.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * 获取图片类型项目的数量
     * 
     * @return 图片数量
     */
    public int countSpecialImages() {
        // Counts non-group entries whose isImage returns true. Each non-group entry is cast to
        // ImageEntity, and a failure partway through returns the partial count.
        int count = 0;
        try {
            Iterator it = this.items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BaseImageEntity entity = (BaseImageEntity) it.next();
                if (!entity.isGroup() && ((ImageEntity) entity).isImage()) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }
}
