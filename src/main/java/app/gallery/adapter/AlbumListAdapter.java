/*
 * Drives a RecyclerView list of albums with an optional multi-select mode. The list passed to
 * setAlbums feeds item counts, view types and binding. The album with id 99 gets its own view type
 * and is left out of the visible albums used for selection. Selection state lives in an
 * AlbumSelectionManager owned by the adapter. Item holders read that state when binding, write it
 * on clicks and long presses, and then call refresh. Bind calls with payloads redo only the check
 * marks and do not reload thumbnails or text.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;

import app.imageload.ImageLoader;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import app.album.AlbumSelectionManager;
import app.album.ToolSettings;

import app.gallery.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseImageAdapter {
    /**
     * Raw list of GroupEntity objects. setAlbums replaces this reference without copying it, and
     * every cast in this class assumes each element is a GroupEntity.
     */
    private List albums = new ArrayList();
    private final BaseGalleryActivity activity;
    private final AlbumSelectionManager selectionManager;

    public AlbumListAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selectionManager = new AlbumSelectionManager();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an album's id changes whenever albums before it are inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The album with id 99 gets view type 1 and every other album gets view type 2.
        boolean isSpecial = ((GroupEntity) albums.get(position)).getAlbumId() == 99;
        return isSpecial ? 1 : 2;
    }

    /**
     * Select mode is switched on in both branches. enabled only decides whether the selection is
     * cleared or set to every visible album, so passing false leaves select mode on with nothing
     * chosen.
     */
    public void setSelectMode(boolean enabled) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!enabled) {
            selectionManager.clearSelected();
        } else {
            selectionManager.selectAll(getVisibleAlbums());
        }
        refresh();
    }

    public List getVisibleAlbums() {
        List result = new ArrayList();
        // The loop runs over a copy, so it reads a fixed snapshot of albums. The album with id 99
        // is skipped, so bulk selection never covers it.
        for (GroupEntity album : new ArrayList<GroupEntity>(albums)) {
            if (album.getAlbumId() != 99) {
                result.add(album);
            }
        }
        return result;
    }

    public AlbumSelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void setAlbums(List albums) {
        this.albums = albums;
        // While selecting, the manager receives the new visible albums so its state follows the
        // replaced list.
        if (selectionManager.isSelectMode()) {
            selectionManager.updateAlbums(getVisibleAlbums());
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        selectionManager.setSelectMode(true);
        refresh();
    }

    public void clearSelection() {
        selectionManager.setSelectMode(false);
        refresh();
    }

    @Override
    public int getItemHeight(RecyclerView parent, int position) {
        // A header-type row's height is the group header dimension plus the top and bottom
        // decorations of the first child on screen. It adds nothing when the list has no children
        // yet.
        if (isImageViewType(position)) {
            int itemHeight = 0;
            if (parent.getChildCount() > 0) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (child != null && layoutManager != null) {
                    itemHeight = layoutManager.getTopDecorationHeight(child)
                            + layoutManager.getBottomDecorationHeight(child);
                }
            }
            return (int) (activity.getResources().getDimension(DimenIds.groupHeaderHeight) + itemHeight);
        }

        // An album row is a square thumbnail of parent width divided by the effective mode, plus
        // the unconstrained height of a freshly inflated album item. For example, width 1080 and
        // mode 3 give 360 plus the measured height, and integer division turns 1000 into 333.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View view = activity.getLayoutInflater().inflate(ResourceIdsGroupA.itemAlbum, null);
        view.measure(widthSpec, heightSpec);
        return parent.getWidth() / ToolSettings.getInstance().getEffectiveMode() + view.getMeasuredHeight();
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        AlbumItemHolder albumHolder = (AlbumItemHolder) holder;
        // A non-empty payload means only selection changed, so the thumbnail and text are kept and
        // just the check marks are redrawn.
        if (payloads == null || payloads.isEmpty()) {
            albumHolder.bind((GroupEntity) albums.get(position));
        } else {
            albumHolder.updateSelection();
        }
    }

    @Override
    public void bindImageHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof AlbumTitleHolder) {
            AlbumTitleHolder titleHolder = (AlbumTitleHolder) holder;
            // Titles carry no selection state, so payload-only updates leave them untouched.
            if (payloads == null || payloads.isEmpty()) {
                titleHolder.bindTitle((GroupEntity) albums.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new AlbumTitleHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.itemAlbumTitle, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        return new AlbumItemHolder(activity.getLayoutInflater().inflate(ResourceIdsGroupA.itemAlbum, parent, false));
    }

    private static class AlbumTitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        AlbumTitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.groupTitle);
        }

        void bindTitle(GroupEntity item) {
            titleView.setText(item.getBucketName());
        }
    }

    /**
     * Holds one album cell. The click and long-press listeners sit on the thumbnail, and album is
     * set by bind before any click can use it.
     */
    private class AlbumItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView checkIcon;
        ClickAnimImageView thumbView;
        ColorImageView checkBox;
        TextView nameView, countView;
        GroupEntity album;

        AlbumItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.albumThumb);
            checkIcon = itemView.findViewById(ResourceIds.albumCheckIcon);
            checkBox = itemView.findViewById(ResourceIds.albumCheck);
            checkBox.setBackgroundView(itemView.findViewById(ResourceIds.albumCheckBackground));
            nameView = itemView.findViewById(ResourceIds.albumName);
            countView = itemView.findViewById(ResourceIds.albumCount);
            thumbView.setOnClickListener(this);
            thumbView.setOnLongClickListener(this);
        }

        private void showCheck(boolean selected) {
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(selected ? DrawableIds.albumSelected : DrawableIds.albumUnselected);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(selected);
        }

        public void bind(GroupEntity item) {
            ImageLoader.loadGroupThumbCached(activity, item, thumbView);
            countView.setText(StringUtils.formatCount(item.getCount()));
            nameView.setText(item.getBucketName());
            album = item;
            updateSelection();
        }

        @Override
        public void onClick(View v) {
            thumbView.playClickAnimation();
            // Outside select mode, a click opens the album's image screen instead of changing
            // selection.
            if (!selectionManager.isSelectMode()) {
                AlbumImageActivity.start(activity, album);
                return;
            }
            // The new state is the inverse of the clicked thumbnail's own selected flag.
            boolean selected = !v.isSelected();
            selectionManager.setSelected(album, selected);
            refresh();
        }

        @Override
        public boolean onLongClick(View v) {
            thumbView.playClickAnimation();
            // A long press starts select mode with this album chosen. If select mode is already
            // on, it only plays the animation. Returning true consumes the press, so no click
            // follows it.
            if (!selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(true);
                selectionManager.setSelected(album, true);
                refresh();
            }
            return true;
        }

        void updateSelection() {
            // Outside select mode, both check widgets are hidden rather than shown as unchecked.
            if (!selectionManager.isSelectMode()) {
                checkIcon.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                return;
            }
            showCheck(selectionManager.isSelected(album));
            itemView.setSelected(selectionManager.isSelected(album));
        }
    }
}
