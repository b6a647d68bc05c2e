/*
 * Backs a RecyclerView with an optional album section followed by a flat list of image-group title
 * rows and image cells. When albums exist, position 0 is the section header, positions
 * 1..albums.size() are albums, and items start after them; every position lookup subtracts that
 * offset. Image selection goes through editHelper and album selection through selectHelper; a long
 * press on either kind of cell turns both selection modes on. SlidingSelectLayout reports drags
 * through onSlideStart, which fixes the anchor and the state to apply, and then onSelectRange,
 * which paints every visible image cell in the range. setData must run before any binding, since
 * all counts and lookups read albums and items.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.PressListener;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import app.album.AlbumSelectionManager;
import app.album.ImageSelection;
import app.album.ToolSettings;

import app.gallery.EntityTextHelper;
import app.gallery.MessageUtils;
import app.gallery.PrivacyState;
import app.gallery.StringUtils;
import app.gallery.TextFormatter;

import util.FileUtils;

import widget.CheckableImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter2 extends BaseSelectAdapter implements SlidingSelectLayout.SelectCallback
{
    private SlidingSelectLayout slidingLayout;

    /**
     * editHelper tracks selected images and selectHelper tracks selected albums; the two are kept
     * separate throughout the adapter.
     */
    public ImageListAdapter2(BaseActivity activity)
    {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.editHelper = new ImageSelection();
        this.selectHelper = new AlbumSelectionManager();
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType)
    {
        // View type 2 becomes the album section header; every other type reaching here, which
        // onCreateViewHolder limits to type 3, becomes an image-group title row.
        return viewType == 2 ? new HeaderHolder(inflater.inflate(ResourceIdsGroupA.item_section_header, parent, false)) : new ImageGroupHolder(inflater.inflate(ResourceIdsGroupA.item_image_group, parent, false));
    }

    public void setSlidingLayout(SlidingSelectLayout slidingLayout)
    {
        // A null argument is ignored and any earlier layout stays registered. Otherwise this
        // adapter becomes the drag callback and editHelper gets the same layout.
        if (slidingLayout != null)
        {
            this.slidingLayout = slidingLayout;
            this.slidingLayout.setSelectCallback(this);
            editHelper.setSlidingLayout(slidingLayout);
        }
    }

    public void setData(List<GroupEntity> groups, List<BaseImageEntity> entities)
    {
        // Both lists are replaced before the selection helpers run, so getImages already reflects
        // the new items when editHelper is given them.
        albums.clear();
        albums.addAll(groups);

        items.clear();
        items.addAll(entities);

        // While a selection mode is on, the helper receives the new images or groups through
        // retainSelected before the full redraw.
        if (editHelper.isSelectionMode()) editHelper.retainSelected(getImages());
        if (selectHelper.isSelectionMode()) selectHelper.retainSelected(groups);
        notifyDataSetChanged();
    }

    @Override
    public void onSelectRange(int start, int end)
    {
        // Range painting applies only to image selection, not album selection.
        if (!editHelper.isSelectionMode()) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        int left = Math.min(start, end);
        int right = Math.max(start, end);
        boolean selected = false;
        for (int i = left; i <= right; i++)
        {
            // Positions lying behind the drag origin get the opposite state
            if (i < anchorPosition && start < end) selected = !selectState;
            else if (i > anchorPosition && start > end) selected = !selectState;
            else selected = selectState;
            // longPressed is set by a long press that entered selection mode and cleared by
            // beginDrag. While it is set, the anchor cell is left as the long press set it.
            if (longPressed && i == anchorPosition) continue;
            // Only cells that currently have a laid-out view are touched; off-screen positions and
            // non-image rows in the range are skipped.
            View view = layoutManager.findViewByPosition(i);
            if (view == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (!(holder instanceof ImageHolder)) continue;
            ((ImageHolder) holder).setChecked(selected);
        }
        // After the loop, selected still holds the value computed for right, and that value is
        // applied again to the cell at end.
        View view = layoutManager.findViewByPosition(end);
        if (view != null)
        {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ImageHolder) ((ImageHolder) holder).setChecked(selected);
        }
    }

    @Override
    public void onSlideEnd()
    {

    }

    @Override
    public void onSlideStart(int pos)
    {
        // A new drag clears the long-press flag, so onSelectRange may repaint the anchor cell from
        // this point on.
        longPressed = false;
        anchorPosition = pos;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View view = layoutManager.findViewByPosition(pos);
        if (view == null) return;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof ImageHolder)
        {
            ImageHolder imageHolder = (ImageHolder) holder;
            // The drag applies the opposite of the anchor's current state: starting on a selected
            // cell clears, starting on an unselected one selects. On a non-image anchor, selectState
            // keeps its previous value.
            this.selectState = !imageHolder.thumbView.isSelected();
        }
    }

    @Override
    public boolean isSectionHeader(int pos)
    {
        // Album section headers (type 2) and image-group title rows (type 3) both count as section
        // headers.
        return getItemViewType(pos) == 3 || getItemViewType(pos) == 2;
    }

    @Override
    public int getItemCount()
    {
        int groupCount = 0;
        // The extra 1 is the album section header. For example, 3 albums and 10 items give 4 + 10
        // = 14 positions.
        if (!albums.isEmpty()) groupCount = albums.size() + 1;
        int count = 0;
        if (!items.isEmpty()) count = items.size();
        return groupCount + count;
    }

    @Override
    public int getItemViewType(int position)
    {
        int groupSize = 0;
        // With albums present the layout is: position 0 the album section header (type 2),
        // positions 1..albums.size() one album each (type 1), then every entry of items. With 3
        // albums, items.get(0) sits at position 4.
        if (!albums.isEmpty())
        {
            if (position == 0) return 2;
            if (position <= albums.size()) return 1;
            groupSize = albums.size() + 1;
        }
        // Positions after the album block map straight into items. Group entries are title rows
        // (3) and all other entries are image cells (4). A position at or past getItemCount makes
        // items.get throw.
        return items.get(position - groupSize).isGroup() ? 3 : 4;
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int viewType)
    {
        // For types that isImageViewType accepts, the height is the group title dimension plus the
        // top and bottom decoration of the first attached child. With no children the decoration
        // offset stays 0.
        if (isImageViewType(viewType))
        {
            int offset = 0;
            if (recyclerView.getChildCount() > 0)
            {
                View view = recyclerView.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (view != null && layoutManager != null)
                    offset = layoutManager.getTopDecorationHeight(view) + layoutManager.getBottomDecorationHeight(view);
            }
            return (int) (activity.getResources().getDimension(DimenIds.group_title_height) + offset);
        } else if (viewType == 1)
        {
            // An album cell is a square cover plus its caption. The caption height comes from
            // measuring a freshly inflated item_album view with unspecified specs. The cover side
            // is the list width divided by getEffectiveMode.
            View view = inflater.inflate(ResourceIdsGroupA.item_album, null);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveMode() + view.getMeasuredHeight();
        } else
        {
            // Image cells are square at width divided by the column count. For example, 1080 px
            // across 4 columns gives 270.
            return recyclerView.getWidth() / ToolSettings.getInstance().getEffectiveCount();
        }
    }

    @Override
    public String getSectionLabel(int position)
    {
        // Positions 0..albums.size() cover the header and every album, and all of them share the
        // album section title.
        if (!albums.isEmpty() && position <= albums.size())
        {
            return activity.getResources().getString(StringIds.album_section_title);
        } else
        {
            // The album block is subtracted, so with 3 albums position 4 reads items.get(0).
            // Out-of-range positions and empty or null labels yield "".
            int offset = position - (!albums.isEmpty() ? albums.size() + 1 : 0);
            if (offset >= 0 && offset < items.size())
            {
                String label = items.get(offset).getLabel();
                return TextUtils.isEmpty(label) ? "" : label;
            } else
            {
                return "";
            }
        }
    }

    @Override
    public void onSelectScroll(int pos)
    {

    }

    @Override
    public int getSectionRowCount(int position)
    {
        // Item positions report how many grid rows their group spans. Album positions, including
        // the header at 0, report the rows of the whole album block.
        if (albums.isEmpty() || position > albums.size())
        {
            int offset = position - (!albums.isEmpty() ? albums.size() + 1 : 0);
            // Invalid positions and entries with no children report -1.
            if (offset < 0 || offset >= items.size()) return -1;
            int count = items.get(offset).getChildCount();
            if (count <= 0) return -1;
            // Children are spread over getEffectiveCount columns and rounded up. For example, 10
            // images over 4 columns gives ceil(2.5) = 3 rows.
            return (int) Math.ceil(count * 1f / ToolSettings.getInstance().getEffectiveCount());
        } else
        {
            // For example, 5 albums at getEffectiveMode 3 gives ceil(1.67) = 2 rows.
            return (int) Math.ceil(albums.size() * 1f / ToolSettings.getInstance().getEffectiveMode());
        }
    }

    @Override
    public List<ImageEntity> getImages()
    {
        // Group title entries are dropped and every other entry is cast to ImageEntity. Indexes in
        // this list therefore skip title rows and differ from adapter positions.
        List<ImageEntity> list = new ArrayList<>();
        for (BaseImageEntity entity : items)
        {
            if (entity.isGroup()) continue;
            list.add((ImageEntity) entity);
        }
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Types 2 and 3 (the headers) go through createImageHolder; types 1 and 4 go through
        // createDefaultHolder.
        return viewType == 2 || viewType == 3 ? createImageHolder(parent, viewType) : createDefaultHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
    {
        // Before a holder is reused, ImageLoader is asked to clear its cover or thumbnail view.
        if (holder instanceof GroupHolder)
        {
            GroupHolder groupHolder = (GroupHolder) holder;
            ImageLoader.clearImage(activity, groupHolder.coverView);
        } else if (holder instanceof ImageHolder)
        {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.clearImage(activity, imageHolder.thumbView);
        }
    }

    @Override
    public int positionOf(ImageEntity entity)
    {
        // index counts every entry of items, group titles included, so the result is an adapter
        // position. For example, with 3 albums an image at items index 2 returns 6. If no image
        // matches, the result is -1.
        int offset = 0;
        if (!albums.isEmpty()) offset = albums.size() + 1;
        int index = offset;
        for (BaseImageEntity data : items)
        {
            if (!data.isGroup() && entity.equals(data)) return index;
            index++;
        }
        return -1;
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads)
    {
        // A non-empty payload, such as the "check" sent by setChecked, refreshes only the check
        // state and does not reload text or thumbnails.
        if (holder instanceof GroupHolder)
        {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (payloads == null || payloads.isEmpty())
                groupHolder.bind(albums.get(position - 1));
            else
                groupHolder.updateCheck();
        } else if (holder instanceof ImageHolder)
        {
            ImageHolder imageHolder = (ImageHolder) holder;
            // With 3 albums, position 6 maps to items index 2. Without albums the position is
            // already the index.
            int offset = !albums.isEmpty() ? position - albums.size() - 1 : position;
            if (payloads == null || payloads.isEmpty())
                imageHolder.bind((ImageEntity) items.get(offset));
            else
                imageHolder.updateSelection();
        }
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads)
    {
        // The album header shows only when both albums and items are non-empty, so it is hidden
        // when the album block is the whole list.
        if (!albums.isEmpty() && position == 0)
        {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(StringIds.album_section_title);
            PrivacyState.setVisibility(headerHolder.itemView, !albums.isEmpty() && !items.isEmpty() ? View.VISIBLE : View.GONE);
        } else
        {
            ImageGroupHolder imageGroupHolder = (ImageGroupHolder) holder;
            if (payloads == null || payloads.isEmpty())
            {
                int offset = !albums.isEmpty() ? position - albums.size() - 1 : position;
                // The entry at offset must be an ImageGroupEntity, which type 3 guarantees. The
                // offset is passed on so the holder can tell the first title row.
                imageGroupHolder.bind((ImageGroupEntity) items.get(offset), offset);
            } else
            {
                imageGroupHolder.updateCheck();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int viewType)
    {
        // Image cells use a CheckableImageView created in code as the whole item view, which
        // ImageHolder later casts back.
        return viewType == 1 ? new GroupHolder(inflater.inflate(ResourceIdsGroupA.item_album, parent, false)) : new ImageHolder(new CheckableImageView(parent.getContext()));
    }

    /**
     * Shows one album with its cover, name, count and, in album selection mode, a check box. It
     * also scales slightly while pressed.
     */
    private class GroupHolder extends MediaAdapterBase.BaseHolder implements View.OnClickListener, View.OnLongClickListener, PressListener
    {
        ClickAnimImageView coverView;
        TextView titleView;
        TextView countView;
        ColorImageView checkBox;
        GroupEntity group;

        GroupHolder(@NonNull View itemView)
        {
            super(itemView);
            this.checkBox = itemView.findViewById(ResourceIds.album_check);
            this.checkBox.setAttachedView(itemView.findViewById(ResourceIds.album_check_bg));
            this.coverView = itemView.findViewById(ResourceIds.album_cover);
            this.titleView = itemView.findViewById(ResourceIds.album_name);
            this.countView = itemView.findViewById(ResourceIds.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onPressReleased()
        {
            animateScale(false);
        }

        @Override
        public void onPressed()
        {
            animateScale(true);
        }

        @Override
        public void onClick(View v)
        {
            // Outside album selection mode a click opens the album screen. Inside it, the click
            // scrolls the cell into view and flips the album's selection to the opposite of the
            // check box state.
            coverView.playClickAnim();
            if (!selectHelper.isSelectionMode())
            {
                AlbumPrivacyActivity.open(activity, group);
            } else
            {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) recyclerView.smoothScrollToPosition(position);
                boolean selected = !checkBox.isSelected();
                selectHelper.selectItem(group, selected);
                refresh();
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            coverView.playClickAnim();
            // A drag starts only when no item animation is running.
            if (!recyclerView.getItemAnimator().isRunning()) itemTouchHelper.startDrag(this);
            // The first long press turns on album selection and, if it is off, image selection
            // too. It then selects this album. Later long presses only start the drag.
            if (!selectHelper.isSelectionMode())
            {
                selectHelper.setSelectionMode(true);
                if (!editHelper.isSelectionMode()) editHelper.setSelectionMode(true);
                selectHelper.selectItem(group, true);
                refresh();
                // The position is read before posting, and the scroll runs 500 ms later. A holder
                // without a valid position (-1) does not scroll.
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0)
                {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void bind(GroupEntity entity)
        {
            ImageLoader.loadGroupThumbCached(activity, entity, coverView);
            countView.setText(StringUtils.formatCount(entity.getCount()));
            titleView.setText(entity.getBucketName());
            // group is set before updateCheck, which reads it to look up the selection.
            this.group = entity;
            updateCheck();
        }

        void updateCheck()
        {
            // The check box is hidden outside album selection mode, so recycled cells show no
            // leftover check state.
            if (selectHelper.isSelectionMode())
            {
                checkBox.setVisibility(View.VISIBLE);
                boolean check = selectHelper.isSelected(group);
                checkBox.setSelected(check);
            } else
            {
                checkBox.setVisibility(View.GONE);
            }
        }

        public void animateScale(boolean scale)
        {
            // Pressed cells grow to 105% and return to 100%, each over 100 ms.
            float scaleValue = scale ? 1.05f : 1.0f;
            itemView.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(100).start();
        }
    }

    /**
     * Shows one image or video thumbnail. It handles opening a preview, toggling selection and
     * entering selection mode from a long press.
     */
    private class ImageHolder extends RecyclerView.ViewHolder implements CheckableImageView.CheckableListener
    {
        ImageEntity image;
        CheckableImageView thumbView;

        ImageHolder(@NonNull View itemView)
        {
            super(itemView);
            this.thumbView = (CheckableImageView) itemView;
            thumbView.setListener(this);
        }

        @Override
        public void onItemLongClick(boolean checked)
        {
            thumbView.playClickAnim();
            // Dragging to select is enabled here. This relies on setSlidingLayout having supplied
            // a layout first.
            slidingLayout.setSlidingEnabled(true);
            // The first long press turns on both selection modes, selects this image and sets
            // longPressed. onSelectRange then leaves this anchor cell alone until the next
            // onSlideStart. Once in selection mode, a long press just toggles the cell.
            if (!editHelper.isSelectionMode())
            {
                editHelper.setSelectionMode(true);
                if (!selectHelper.isSelectionMode()) selectHelper.setSelectionMode(true);
                longPressed = true;
                editHelper.selectItem(image, true);
                refresh();
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0)
                {
                    recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(position), 500L);
                }
            } else
            {
                setChecked(!thumbView.isSelected());
            }
        }

        @Override
        public void onItemClick(boolean open)
        {
            // In selection mode, open means the preview was asked for and gets editHelper so it
            // can keep choosing images. Otherwise the tap scrolls to the cell and toggles it.
            if (editHelper.isSelectionMode())
            {
                if (open)
                {
                    List<ImageEntity> list = getImages();
                    ((BasePreviewActivity) activity).openPreviewAt(list, list.indexOf(image), editHelper);
                } else
                {
                    thumbView.playClickAnim();
                    int position = getAdapterPosition();
                    if (recyclerView != null && position >= 0) recyclerView.smoothScrollToPosition(position);
                    setChecked(!thumbView.isSelected());
                }
            } else
            {
                List<ImageEntity> list = getImages();
                // Outside selection mode the preview opens only when the path is non-empty and the
                // file exists; otherwise a "file not found" toast shows. The index comes from the
                // image-only list, not the adapter position.
                if (!TextUtils.isEmpty(image.getPath()) && FileUtils.exists(image.getPath()))
                    ((BasePreviewActivity) activity).openPreview(list, list.indexOf(image), null);
                else MessageUtils.showToast(activity, StringIds.file_not_found);
            }
        }

        void bind(ImageEntity entity)
        {
            this.image = entity;
            ImageLoader.loadImageThumb(activity, entity, thumbView);
            // Only non-image entries show a duration. Images set an empty text so a reused cell
            // loses any earlier duration.
            if (!image.isImage())
                thumbView.setDurationText(TextFormatter.formatDuration(entity.getDuration()));
            else thumbView.setDurationText("");
            thumbView.setFavorite(entity.isFavorite());
            thumbView.setBadge(EntityTextHelper.getBadge(entity));
            updateSelection();
        }

        void setChecked(boolean checked)
        {
            editHelper.selectItem(this.image, checked);
            thumbView.setSelected(checked);
            // Refresh the title row of the group this image belongs to
            int position = getAdapterPosition() - image.getIndexInGroup();
            notifyItemChanged(position - 1, "check");
        }

        void updateSelection()
        {
            // Details are shown only below 5 columns: 4 columns show them, 5 do not.
            thumbView.setShowDetails(ToolSettings.getInstance().getEffectiveCount() < 5);
            if (editHelper.isSelectionMode())
            {
                thumbView.setCheckMode(true);
                boolean select = editHelper.isSelected(image);
                thumbView.setSelected(select);
            } else
            {
                // Outside selection mode both check mode and selection are cleared, so a recycled
                // cell never keeps an old check.
                thumbView.setCheckMode(false);
                thumbView.setSelected(false);
            }
        }
    }

    /**
     * Title row for one image group. In image selection mode its check box selects or clears every
     * image in the group at once.
     */
    private class ImageGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        View checkContainer;
        TextView nameView;
        ColorImageView checkBox;
        ImageGroupEntity group;
        int groupIndex;

        ImageGroupHolder(@NonNull View itemView)
        {
            super(itemView);
            this.checkContainer = itemView.findViewById(ResourceIds.divider);
            this.nameView = itemView.findViewById(ResourceIds.group_name);
            this.checkBox = itemView.findViewById(ResourceIds.group_check);
            this.checkBox.setAttachedView(itemView.findViewById(ResourceIds.group_check_bg));
            this.checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The new state is the opposite of the check box's own state. It is applied to the
            // whole image list of the group before refresh.
            boolean selected = !v.isSelected();
            editHelper.updateSelection(group.getImageList(), selected);
            v.setSelected(selected);
            refresh();
        }

        void bind(ImageGroupEntity imageGroup, int index)
        {
            // The divider shows only on the first items entry and only when albums are present,
            // separating the album block from the image groups.
            this.checkContainer.setVisibility(!albums.isEmpty() && index == 0 ? View.VISIBLE : View.GONE);
            this.group = imageGroup;
            this.groupIndex = index;
            nameView.setText(imageGroup.getTitle());
            updateCheck();
        }

        void updateCheck()
        {
            if (editHelper.isSelectionMode())
            {
                checkBox.setVisibility(View.VISIBLE);
                // The box reads as selected only when every image in the group is selected. A
                // partly selected group shows unchecked, and a tap then selects all of its images.
                checkBox.setSelected(editHelper.isAllSelected(group.getImageList()));
            } else
            {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the album section title row; bindImageHolder sets its text and visibility.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        View dividerView;

        HeaderHolder(@NonNull View itemView)
        {
            super(itemView);
            this.titleView = itemView.findViewById(ResourceIds.section_title);
            this.dividerView = itemView.findViewById(ResourceIds.divider);
        }
    }
}
