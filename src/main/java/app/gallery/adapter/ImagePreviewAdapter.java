/*
 * Shows media entities as checkable thumbnail cells on top of MediaAdapterBase and reports taps to
 * an ItemClickListener by adapter position. setItems replaces the adapter's own list and triggers
 * a full refresh. bindData feeds each entity to ImageHolder.bind, which loads the thumbnail, the
 * duration tag and the favorite mark, and onViewRecycled clears the image through releaseHolder.
 * Items are cast to ImageEntity when bound, so setItems must receive only ImageEntity instances.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.ToolSettings;
import app.gallery.EntityTextHelper;
import app.gallery.TextFormatter;
import app.imageload.ImageLoader;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import widget.CheckableImageView;

public class ImagePreviewAdapter extends MediaAdapterBase {

    /**
     * 项目点击监听接口
     */
    public interface ItemClickListener {
        /**
         * The position comes from getAdapterPosition, which is RecyclerView.NO_POSITION (-1) when
         * the holder has no current position.
         */
        void onItemClick(int position);
    }

    /** Activity实例，用于图片加载 */
    private final BaseActivity activity;
    /** 数据列表 */
    private final List items = new ArrayList<>();
    /** 项目点击监听器 */
    private final ItemClickListener listener;

    /**
     * 构造函数
     * 
     * @param activity Activity实例
     * @param listener 项目点击监听器
     */
    public ImagePreviewAdapter(BaseActivity activity, ItemClickListener listener) {
        this.activity = activity;
        // The listener may be null, and ImageHolder checks for this before each call.
        this.listener = listener;
    }

    /**
     * 获取数据总数
     * 
     * @return 数据总数
     */
    @Override
    protected int getDataCount() {
        // The count is taken from this class's own list, not from any list held by the base class.
        return items.size();
    }

    /**
     * 绑定数据到ViewHolder
     * 
     * @param holder ViewHolder实例
     * @param position 项目位置
     * @param payloads 负载数据
     */
    @Override
    public void bindData(BaseHolder holder, int position, List payloads) {
        // The cast relies on createItemViewHolder being the only source of holders.
        ImageHolder h = (ImageHolder) holder;
        // Only a bind without payloads reloads the cell. Any payload leaves the holder's current
        // content unchanged.
        if (payloads == null || payloads.isEmpty()) {
            h.bind((ImageEntity) this.items.get(position));
        }
    }

    /**
     * ViewHolder回收时调用
     * 
     * @param holder 被回收的ViewHolder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Delegates to releaseHolder, so the image loaded into a recycled cell is cleared before
        // the cell is reused.
        releaseHolder((BaseHolder) holder);
    }

    /**
     * 创建项目ViewHolder
     * 
     * @param parent 父视图
     * @param viewType 视图类型
     * @return BaseHolder实例
     */
    @Override
    public BaseHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The custom view itself is the item view, with no layout inflation; the ImageHolder
        // constructor casts it back.
        return new ImageHolder(new CheckableImageView(parent.getContext()));
    }

    /**
     * 释放ViewHolder资源
     * 
     * @param holder 要释放资源的ViewHolder
     */
    public void releaseHolder(BaseHolder holder) {
        // Holders of any other type are ignored.
        if (holder instanceof ImageHolder) {
            ImageHolder h = (ImageHolder) holder;
            ImageLoader.clearImage(activity, h.imageView);
        }
    }

    /**
     * 设置数据列表
     * 
     * @param datas 数据列表
     */
    public void setItems(List datas) {
        // The adapter keeps its own copy of the references, so later changes to the caller's list
        // do not affect it.
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 图片ViewHolder类
     */
    private class ImageHolder extends MediaAdapterBase.BaseHolder implements CheckableImageView.CheckableListener {
        /** 图片实体 */
        ImageEntity entity;
        /** 可选中的图片视图 */
        CheckableImageView imageView;

        /**
         * 构造函数
         * 
         * @param itemView 项目视图
         */
        ImageHolder(View itemView) {
            super(itemView);
            this.imageView = (CheckableImageView) itemView;
            // The holder registers itself as the view's listener, so taps reach onItemClick below.
            this.imageView.setCheckableListener(this);
        }

        /**
         * 选中状态改变回调
         * 
         * @param checked 是否选中
         */
        @Override
        public void onItemLongClick(boolean checked) {
        }

        /**
         * 点击回调
         */
        @Override
        public void onItemClick(boolean v) {
            // A tap is reported by adapter position; when no listener is set, the tap is ignored.
            if (ImagePreviewAdapter.this.listener != null) {
                ImagePreviewAdapter.this.listener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * 绑定数据
         * 
         * @param entity 图片实体
         */
        void bind(ImageEntity entity) {
            this.entity = entity;

            ImageLoader.loadImageThumb(ImagePreviewAdapter.this.activity, entity, this.imageView);
            // Non-image entries get a duration tag. It is shown only when the effective column
            // count is below 5: a count of 4 shows it, and 5 hides it.
            if (!entity.isImage()) {
                this.imageView.setTagText(TextFormatter.formatDuration(entity.getDuration()));
                boolean showTag;
                ToolSettings settings = ToolSettings.getInstance();
                if (settings.getEffectiveCount() < 5) {
                    showTag = true;
                } else {
                    showTag = false;
                }
                this.imageView.setShowTag(showTag);
            } else {
                // Image entries clear the tag text.
                this.imageView.setTagText("");
            }
            // The favorite mark is recomputed on every full bind.
            this.imageView.setFavorite(EntityTextHelper.isFavorite(entity));
        }
    }
}
