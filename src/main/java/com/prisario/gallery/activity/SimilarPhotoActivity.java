/*
 * Shows groups of similar photos in a grid, with multi-selection and a bottom action menu. start
 * stores the group list in DataHolder under "group_entity". parseIntent copies that list into
 * groups, then initViews builds the toolbar header, the loading and empty views and the menu
 * listeners before setupRecycler binds the adapter. Selection changes come back through
 * SelectionHelper.Listener and update the title, the select-all state and canMove, which also
 * picks the favorite action. On a DataChangeEvent, run() executes on TaskExecutor to drop photos
 * whose files are gone and remove empty groups. It then renumbers the titles, stores the list back
 * in DataHolder and refreshes the adapter on the UI thread.
 */
package com.prisario.gallery.activity;

import adapters.SimilarPhotoAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import dialog.ConfirmDialog;

import app.model.DataChangeEvent;

import bus.EventHandler;

import executor.TaskExecutor;

import util.DataHolder;
import helper.DisplayConfig;
import app.gallery.ImageOperations;
import app.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import popup.ActionItem;
import popup.ActionPopup;
import popup.MoreActionPopup;

import res.Ids;
import res.Layouts;
import res.Strings;

import selection.ImageChecker;
import selection.SelectionHelper;

import ui.theme.Theme;

import skin.ThemeColors;

import util.ColorUtil;
import util.FileUtils;
import util.ToastUtils;

//相似照片分组页面
public class SimilarPhotoActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, SelectionHelper.Listener, ActionPopup.OnActionItemClickListener {
    private TextView titleView;
    private SimilarPhotoAdapter adapter;
    private ImageView selectAllView;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LottieAnimationView loadingView;
    private View emptyView;
    /**
     * Cached from SelectionHelper.canMove whenever the selection or the data changes. When true,
     * the menu offers remove_favorite and setFavorite receives false.
     */
    private boolean canMove;
    /**
     * Raw list of ImageGroupEntity. run() changes it in place on a worker thread, while updateList
     * reads it on the UI thread.
     */
    private List groups;

    private void setupRecycler() {
        // The column count comes from DisplayConfig. Group headers span all of these columns and
        // photos take one each.
        layoutManager = new GridLayoutManager(this, DisplayConfig.spanCount);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //分组标题占满整行
                return adapter.isGroupHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // The adapter is created only when missing. The selection listener is registered together
        // with it.
        if (adapter == null) {
            adapter = new SimilarPhotoAdapter(this);
            adapter.attach(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionHelper().setListener(this);
        }
        // GroupDecoration needs the adapter, so it is added only after the adapter exists.
        recyclerView.addItemDecoration(new GroupDecoration(this, adapter));
        // In reverse order the first group gets the highest number. With 3 groups the titles
        // become 3, 2, 1, while titles are left unchanged otherwise.
        if (DisplayConfig.reverseOrder) {
            int groupSize = groups.size();
            for (ImageGroupEntity group : (List<ImageGroupEntity>) groups) {
                group.setTitle(getString(Strings.group_title, Integer.valueOf(groupSize)));
                groupSize--;
            }
        }
        updateList(groups);
        adapter.selectAll(false);
    }

    private void onBackDialogConfirm(View view) {
        finish();
    }

    private void resetSelection(boolean deleted) {
        if (deleted) {
            adapter.getSelectionHelper().clearSelection();
        }
    }

    private void refreshGroups() {
        updateList(groups);
    }

    private void updateList(List list) {
        adapter.setGroups(list);
        // With no items, the select-all icon is hidden and the title says there are no similar
        // photos. Otherwise the title shows how many items are selected.
        selectAllView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        titleView.setText(adapter.getItemCount() == 0 ? getString(Strings.no_similar_photo) :
                getString(Strings.selected_count, adapter.getSelectionHelper().getSelectedItems().size()));
        recyclerView.setEmptyView(emptyView);
        // The loading animation stops and hides as soon as any list is bound, whether or not it is
        // empty.
        loadingView.pauseAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The groups travel through DataHolder rather than Intent extras. The key "group_entity" must
     * match the one used in parseIntent and run().
     */
    public static void start(Context context, List list) {
        Intent intent = new Intent(context, SimilarPhotoActivity.class);
        DataHolder.put("group_entity", list);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    @Override
    public void onActionItemClick(ActionItem item, View itemView) {
        // A copy of the selection is taken, so each action works on a snapshot that later
        // selection changes do not alter.
        List selectedData = new ArrayList(adapter.getSelectionHelper().getSelectedItems());
        if (item.getTitleId() == Strings.copy_to_album) {
            MoveToAlbumActivity.launch(this, selectedData, true);
        } else if (item.getTitleId() == Strings.move_to_album) {
            MoveToAlbumActivity.launch(this, selectedData, false);
        } else if (item.getTitleId() == Strings.rotate) {
            ImageOperations.rotate(this, selectedData);
        } else if (item.getTitleId() == Strings.add_favorite || item.getTitleId() == Strings.remove_favorite) {
            ImageOperations.setFavorite(this, selectedData, !canMove);
        } else if (item.getTitleId() == Strings.set_as) {
            // Only the first item is used here. getImageList offers set_as only when exactly one
            // image is selected.
            ImageOperations.setAs(this, (ImageEntity) selectedData.get(0));
        } else if (item.getTitleId() == Strings.details) {
            DetailActivity.start(this, selectedData);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        View headerView = getLayoutInflater().inflate(Layouts.layout_select_title, null);
        // Both -1 values mean MATCH_PARENT, so the header fills the whole toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -1);
        toolbar.addView(headerView, layoutParams);

        titleView = headerView.findViewById(Ids.select_title);
        selectAllView = headerView.findViewById(Ids.select_all);
        selectAllView.setOnClickListener(this);

        selectLayout = findViewById(Ids.sliding_select_layout);
        recyclerView = rootView.findViewById(Ids.recycler_view);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The grid stays hidden and the loading animation plays until updateList binds the first
        // list.
        recyclerView.setVisibility(View.GONE);
        loadingView = findViewById(Ids.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        emptyView = rootView.findViewById(Ids.empty_view);
        TextView emptyTitle = emptyView.findViewById(Ids.empty_message);
        emptyTitle.setText(getString(Strings.no_similar_photo_message));
        emptyView.findViewById(Ids.empty_action).setVisibility(View.GONE);

        hideLayout.findViewById(Ids.menu_preview).setOnClickListener(this);
        hideLayout.findViewById(Ids.menu_other).setVisibility(View.GONE);
        hideLayout.findViewById(Ids.menu_share).setOnClickListener(this);
        hideLayout.findViewById(Ids.menu_delete).setOnClickListener(this);
        hideLayout.findViewById(Ids.menu_more).setOnClickListener(this);

        // This runs last because setupRecycler calls updateList, which needs titleView,
        // selectAllView, recyclerView, emptyView and loadingView to be set above.
        setupRecycler();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_similar_photo;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // The outer list is copied, but the group objects and their image lists are still shared
        // with the stored list. Without a stored list an empty one is used, so later size() calls
        // still work.
        List list = (List) DataHolder.get("group_entity", false);
        if (list != null) {
            groups = new ArrayList(list);
        } else {
            groups = new ArrayList();
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    public void onThemeChanged(Theme holder) {
        super.onThemeChanged(holder);
        ThemeColors imageHolder = (ThemeColors) holder;
        // selectAllView is assigned only in initViews. The check skips tinting if the theme
        // changes before then.
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.createSelector(imageHolder.getIconColor(), imageHolder.getAccentColor()));
        }
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
        titleView.setText(getString(Strings.selected_count, selectedCount));
        // Select-all is marked only when every image is selected: 5 of 5 marks it, 4 of 5 does
        // not.
        setSelectAllState(selectedCount == adapter.getImageCount());
        canMove = adapter.getSelectionHelper().canMove();
    }

    @Override
    public void resetAdapterState() {
        adapter.refresh();
    }

    @Override
    public void onAnimationToggle(boolean showMenu) {
        // Toggling the menu resets the title to zero selected and clears the select-all mark.
        titleView.setText(getString(Strings.selected_count, 0));
        selectAllView.setSelected(false);
        if (showMenu) {
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
    }

    @Override
    public List getImageList() {
        List selectedItems = adapter.getSelectionHelper().getSelectedItems();
        List menuItems = new ArrayList();
        menuItems.add(ActionItem.create(Strings.copy_to_album));
        menuItems.add(ActionItem.create(Strings.move_to_album));
        menuItems.add(ActionItem.create(canMove ? Strings.remove_favorite : Strings.add_favorite));
        if (!ImageChecker.cannotRotate(selectedItems)) {
            menuItems.add(ActionItem.create(Strings.rotate));
        }
        if (selectedItems.size() == 1 && !ImageChecker.cannotSetAs(selectedItems)) {
            menuItems.add(ActionItem.create(Strings.set_as));
        }
        menuItems.add(ActionItem.create(Strings.details));
        return menuItems;
    }

    @EventHandler
    public void onDataChange(DataChangeEvent event) {
        if (adapter != null && adapter.getSelectionHelper() != null) {
            canMove = adapter.getSelectionHelper().canMove();
        }
        // Re-runs run() on the executor to remove files deleted elsewhere and to renumber the
        // groups.
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    public void onBackPressed() {
        // An open preview gets the back press first. The exit dialog appears only when the preview
        // does not consume it.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        new ConfirmDialog(this, getString(Strings.exit_scan_title), getString(Strings.exit_similar_scan_message), view -> onBackDialogConfirm(view)).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Ids.select_all) {
            // The icon's current selected state is passed straight to selectAll.
            adapter.selectAll(view.isSelected());
            return;
        }
        if (view.getId() == Ids.menu_preview) {
            List selectedData = new ArrayList<>(adapter.getSelectionHelper().getSelectedItems());
            if (!selectedData.isEmpty()) {
                // A plain preview of the selection (no slideshow, no select marks).
                openPreview(selectedData, 0, null);
                return;
            }
        } else if (view.getId() == Ids.menu_share) {
            if (!new ArrayList<>(adapter.getSelectionHelper().getSelectedItems()).isEmpty()) {
                // Sharing receives all of the adapter's images together with the selection helper,
                // not the snapshot copied above.
                DialogHelper.showShareDialog(this, adapter.getImages(), adapter.getSelectionHelper());
                return;
            }
        } else if (view.getId() == Ids.menu_delete) {
            List selectedData = new ArrayList<>(adapter.getSelectionHelper().getSelectedItems());
            if (!selectedData.isEmpty()) {
                // The selection is cleared only when the delete callback reports true.
                ImageOperations.delete(this, selectedData, deleted -> resetSelection(deleted));
                return;
            }
        } else if (view.getId() == Ids.menu_more) {
            List selectedData = new ArrayList<>(adapter.getSelectionHelper().getSelectedItems());
            if (!selectedData.isEmpty()) {
                new MoreActionPopup(this, this).show(view);
                return;
            }
        } else {
            // Unknown ids return quietly. Only the four menu buttons with an empty selection fall
            // through to the toast below.
            return;
        }
        //未选择任何图片
        ToastUtils.show(this, Strings.select_nothing);
    }

    //移除已不存在的图片和空分组，再重新编号分组标题
    @Override
    public void run() {
        try {
            // The bounds are re-read on each pass, because images and groups are removed during
            // the loop.
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                for (int imageIndex = 0; imageIndex < ((ImageGroupEntity) groups.get(groupIndex)).getImages().size(); imageIndex++) {
                    String imagePath = ((ImageEntity) ((ImageGroupEntity) groups.get(groupIndex)).getImages().get(imageIndex)).getPath();
                    // A photo is dropped when its path yields an empty file name or the file no
                    // longer exists.
                    if (TextUtils.isEmpty(FileUtils.getFileName(imagePath, true)) || !new File(imagePath).exists()) {
                        ((ImageGroupEntity) groups.get(groupIndex)).getImages().remove(imageIndex);
                        // After a removal the next image has shifted into this index, so the index
                        // steps back to check it.
                        imageIndex--;
                        if (((ImageGroupEntity) groups.get(groupIndex)).getImages().size() <= 0) {
                            groups.remove(groupIndex);
                            // Stepping back, then breaking, moves on to the group that shifted
                            // into this slot. With groups A and B, emptying A sets groupIndex to
                            // -1, and the outer loop raises it to 0, which is now B.
                            groupIndex--;
                            break;
                        }
                    }
                }
            }
            // Renumbering uses the pruned size. With 4 groups, reverse order gives 4, 3, 2, 1 and
            // normal order gives 1 to 4.
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                if (DisplayConfig.reverseOrder) {
                    ((ImageGroupEntity) groups.get(groupIndex)).setTitle(getString(Strings.group_title, groups.size() - groupIndex));
                } else {
                    ((ImageGroupEntity) groups.get(groupIndex)).setTitle(getString(Strings.group_title, groupIndex + 1));
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception ends pruning early, but the partly pruned list is still stored and shown.
        DataHolder.put("group_entity", groups);
        // The adapter may only be touched on the UI thread, so the refresh is posted there.
        runOnUiThread(() -> refreshGroups());
    }
}
