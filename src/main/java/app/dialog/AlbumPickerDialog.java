/*
 * Lets the user pick one album group from a list that has an extra header row above the groups.
 * The dialog owns a copy of the group list and the current selection. GroupAdapter reads both,
 * maps adapter position p to group p-1, and shows the selection with a check mark. Tapping a group
 * toggles the selection and refreshes only the check marks through a partial rebind. Confirm
 * dismisses and reports the selection, which may be null; the header row dismisses and reports a
 * header click instead. The list height is fitted to the row count and the screen orientation when
 * the content view is built.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import util.DensityUtil;
import util.ScreenUtils;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.HeaderFooterAdapter;

import base.BaseDialog;

import callback.GroupPickCallback;

import app.gallery.AppConfig;

import app.imageload.ImageLoader;

public class AlbumPickerDialog extends BaseDialog {
    private final GroupPickCallback callback;
    private final List groups;
    private GalleryRecyclerView recyclerView;
    /**
     * Compared by reference with list entries; null means nothing is selected.
     */
    private GroupEntity selectedGroup;

    public AlbumPickerDialog(BaseActivity baseActivity, List groups, GroupPickCallback callback) {
        super(baseActivity);
        // The list is copied, so later changes to the caller's list can't shift adapter positions.
        this.groups = new ArrayList(groups);
        this.callback = callback;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogGroupPicker, null);
        View cancelButton = root.findViewById(ResourceIds.dialogCancel);
        TextView confirmButton = root.findViewById(ResourceIds.dialogConfirm);
        cancelButton.setOnClickListener(view -> dismiss());
        confirmButton.setOnClickListener(view -> {
            // Dismisses first, then reports. selectedGroup is passed as it is, so the callback
            // must accept null when nothing is checked.
            dismiss();
            this.callback.onGroupSelected(this.selectedGroup);
        });
        this.recyclerView = root.findViewById(ResourceIds.groupRecyclerView);
        GroupAdapter groupAdapter = new GroupAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setDragSelectEnabled(false);
        this.recyclerView.setAdapter(groupAdapter);
        // The size is set once, from the orientation at the time the content is created.
        resizeList(ScreenUtils.isLandscape(this.context));
        return root;
    }

    private void resizeList(boolean landscape) {
        // Row budget: 4.5 rows in portrait and 2.5 in landscape, each counted as 80dp.
        float visibleRows = landscape ? 2.5f : 4.5f;
        if (this.groups != null) {
            // The +1 counts the header row. Example: 2 groups in portrait give 3 rows, so the
            // height becomes dp2px(240) instead of dp2px(360).
            if (((float) (this.groups.size() + 1)) < visibleRows) {
                visibleRows = (float) (this.groups.size() + 1);
            }
            // The cast requires the RecyclerView's parent in the layout to be a RelativeLayout;
            // any other parent throws ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
            // The height is capped at the screen width in landscape and at the screen height in
            // portrait.
            layoutParams.height = Math.min(DensityUtil.dp2px(this.context, visibleRows * 80.0f), landscape ? ScreenUtils.getScreenWidth(this.context) : ScreenUtils.getScreenHeight(this.context));
            this.recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Position 0 is the header and positions 1..n are the groups, so every lookup subtracts one.
     */
    public class GroupAdapter extends HeaderFooterAdapter {

        class GroupHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
            ImageView checkView;
            TextView nameView;
            ImageView thumbView;

            public GroupHolder(View view) {
                super(view);
                this.thumbView = view.findViewById(ResourceIds.groupThumb);
                this.nameView = view.findViewById(ResourceIds.groupName);
                this.checkView = view.findViewById(ResourceIds.groupCheck);
                this.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition() - 1 skips the header row. Tapping the group that is already
                // selected clears the selection; tapping another group moves it there.
                GroupEntity groupEntity = (GroupEntity) AlbumPickerDialog.this.groups.get(getAdapterPosition() - 1);
                if (groupEntity == AlbumPickerDialog.this.selectedGroup) {
                    AlbumPickerDialog.this.selectedGroup = null;
                } else {
                    AlbumPickerDialog.this.selectedGroup = groupEntity;
                }
                // Every row is rebound with the "check" payload, so bindData only updates check
                // marks and does not reload names or thumbnails.
                GroupAdapter.this.notifyItemRangeChanged(0, GroupAdapter.this.getItemCount(), "check");
            }
        }

        class HeaderHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {
            public HeaderHolder(View view) {
                super(view);
                this.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Dismisses before the callback, in the same order as confirm.
                AlbumPickerDialog.this.dismiss();
                AlbumPickerDialog.this.callback.onHeaderClick();
            }
        }

        public GroupAdapter() {
        }

        @Override // app.gallery.adapter.HeaderFooterAdapter
        public int getDataCount() {
            if (AlbumPickerDialog.this.groups != null) {
                // One extra for the header. This count must stay in step with the position - 1
                // mapping used in bindData and onClick.
                return AlbumPickerDialog.this.groups.size() + 1;
            }
            return 0;
        }

        @Override // app.gallery.adapter.HeaderFooterAdapter
        public void bindData(HeaderFooterAdapter.HeaderViewHolder headerViewHolder, int position, List payloads) {
            if (headerViewHolder instanceof GroupHolder) {
                // Only GroupHolder rows get here, and they sit at position 1 or later, so position
                // - 1 is a valid index.
                GroupEntity groupEntity = (GroupEntity) AlbumPickerDialog.this.groups.get(position - 1);
                GroupHolder groupHolder = (GroupHolder) headerViewHolder;
                boolean selected = false;
                // A full bind happens when there is no payload: name, optional cached thumbnail
                // and check state. Any payload, such as the "check" refresh, updates the check
                // state only.
                if (payloads == null || payloads.isEmpty()) {
                    groupHolder.nameView.setText(groupEntity.getBucketName());
                    if (AppConfig.showThumbnails) {
                        ImageLoader.loadGroupThumbCached(AlbumPickerDialog.this.context, groupEntity, groupHolder.thumbView);
                    }
                    if (AlbumPickerDialog.this.selectedGroup == groupEntity) {
                        selected = true;
                    }
                    groupHolder.checkView.setSelected(selected);
                    return;
                }
                if (AlbumPickerDialog.this.selectedGroup == groupEntity) {
                    selected = true;
                }
                groupHolder.checkView.setSelected(selected);
            }
        }

        @Override // app.gallery.adapter.HeaderFooterAdapter
        public HeaderFooterAdapter.HeaderViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 comes from getItemViewType for position 0 and inflates the header. Every
            // other type inflates a group row.
            if (viewType == 0) {
                return new HeaderHolder(LayoutInflater.from(AlbumPickerDialog.this.context).inflate(ResourceIdsGroupA.itemGroupPickerHeader, viewGroup, false));
            }
            return new GroupHolder(LayoutInflater.from(AlbumPickerDialog.this.context).inflate(ResourceIdsGroupA.itemGroupPicker, viewGroup, false));
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }
}
