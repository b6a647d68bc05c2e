/*
 * Shows a grid of scan results, grouped under header entries, and lets the user select images and
 * act on them. openScanResult hands the list over through DataHolder under "group_entity",
 * parseIntent copies it into items, and initViews builds the toolbar, empty view and bottom bar
 * before bindAdapter shows items right away through onDataLoaded. A later loadData, started by
 * onDataChange, runs loadInBackground to drop missing files and empty groups, renumber group
 * titles and store the result back under the same key. Selection callbacks keep the title, the
 * select-all state and allSelectedValid current, and allSelectedValid decides which privacy action
 * the menu offers and performs.
 */
package com.prisario.gallery.activity;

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
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.album.ToolSettings;
import app.dialog.DialogHelper;
import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.adapter.GalleryImageAdapter;
import menu.MenuItem;
import menu.MenuPopup;
import menu.TaskManager;
import app.model.IndexedEntity;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import util.ColorUtil;
import util.DataHolder;
import util.FileUtils;
import util.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bus.Subscribe;

import skin.ThemeColors;
import ui.theme.Theme;

public class ScanResultActivity extends BasePreviewActivity implements
        View.OnClickListener,
        ImageSelection.SelectionListener,
        TaskManager.TaskListener {
    /**
     * Created once in bindAdapter, and its selection manager reports back to this activity as
     * listener.
     */
    private GalleryImageAdapter adapter;
    private GalleryRecyclerView recyclerView;
    /**
     * Raw list of header and image entities, copied from DataHolder in parseIntent and pruned in
     * place by loadInBackground.
     */
    private List items;
    private View emptyView;
    private TextView titleView;
    private ImageView selectAllView;
    /**
     * True when the selection manager says every selected item is valid. getMenuItems then offers
     * privacy_remove instead of privacy_add, and the privacy action passes its negation. It is
     * recomputed in onCountChanged and onDataChange.
     */
    private boolean allSelectedValid;
    private LottieAnimationView loadingView;
    /**
     * From the data_type extra, defaulting to 0. With 0, initViews sets the scan empty hint, and
     * with 1, onDataLoaded switches the empty title to the alternate text.
     */
    private int dataType;
    private SlidingSelectLayout slidingSelectLayout;

    /**
     * Must run after the toolbar, loading and empty views exist, because it calls onDataLoaded,
     * which updates all of them.
     */
    private void bindAdapter() {
        // Column count comes from ToolSettings, the same setting SetCoverActivity uses for its
        // grid.
        int count = ToolSettings.getInstance().getEffectiveCount();
        GridLayoutManager manager = new GridLayoutManager(this, count);
        recyclerView.setLayoutManager(manager);
        // The adapter and its listener are set up only once, but a new GridItemDecoration is added
        // on every call.
        if (adapter == null) {
            adapter = new GalleryImageAdapter(this);
            adapter.setupLayout(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GridItemDecoration(this, adapter, adapter));
        // With reverseOrder on, every entry, header or image, gets a numbered title counting down
        // from the list size; with 3 entries the titles get 3, 2 and 1.
        if (AppConfig.reverseOrder) {
            int titleNumber = items.size();
            for (BaseImageEntity entity : (List<BaseImageEntity>) items) {
                entity.setGroupName(getString(StringIds.group_index_title, titleNumber));
                titleNumber--;
            }
        }
        // Shows the copied list at once, without waiting for a background pass.
        onDataLoaded(null, items);
        if (items != null && !items.isEmpty()) {
            adapter.setSelectionMode(false);
        }
    }

    /**
     * The list travels through DataHolder rather than the intent, under the key that parseIntent
     * reads and loadInBackground rewrites; only the data type goes in the extras.
     */
    public static void openScanResult(Context context, List list, int dataType) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", dataType);
        DataHolder.put("group_entity", list);
        context.startActivity(intent);
    }

    private void updateSelectAll(boolean state) {
        selectAllView.setSelected(state);
    }

    @Override
    protected void initViews(View view, Bundle state) {
        super.initViews(view, state);
        // Title and select-all button sit in a custom view that fills the toolbar.
        View toolbarContainer = getLayoutInflater().inflate(LayoutIds.layout_scan_result_toolbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(toolbarContainer, layoutParams);
        titleView = toolbarContainer.findViewById(ResourceIds.toolbar_title);
        selectAllView = toolbarContainer.findViewById(ResourceIds.select_all);
        selectAllView.setOnClickListener(this);
        slidingSelectLayout = findViewById(ResourceIds.sliding_select_layout);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // The grid stays hidden and the loading animation plays until onDataLoaded stops the
        // animation.
        recyclerView.setVisibility(View.GONE);
        loadingView = findViewById(ResourceIds.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        emptyView = view.findViewById(ResourceIds.empty_view);
        TextView emptyText = emptyView.findViewById(ResourceIds.empty_text);
        // Uses the dataType stored by parseIntent, and other types keep the layout's default text.
        if (dataType == 0) {
            emptyText.setText(getString(StringIds.scan_empty_hint));
        }
        emptyView.findViewById(ResourceIds.empty_action).setVisibility(View.GONE);
        // Access, select, delete and more in the bottom bar all route to onClick, while the
        // secondary button is hidden.
        hideLayout.findViewById(ResourceIds.bottom_access).setOnClickListener(this);
        hideLayout.findViewById(ResourceIds.bottom_secondary).setVisibility(View.GONE);
        hideLayout.findViewById(ResourceIds.bottom_select).setOnClickListener(this);
        hideLayout.findViewById(ResourceIds.bottom_delete).setOnClickListener(this);
        hideLayout.findViewById(ResourceIds.bottom_more).setOnClickListener(this);
        bindAdapter();
    }

    @Override
    public List getMenuItems() {
        // Options depend on the current selection: rename and set-as-wallpaper only appear for
        // exactly one selected item, the latter only if AlbumHelper.hasNormalImage agrees.
        List entities = adapter.getSelectionManager().getSelectedItems();
        List menuItems = new ArrayList();
        menuItems.add(MenuItem.create(StringIds.copy_to));
        menuItems.add(MenuItem.create(StringIds.move_to));
        if (entities.size() == 1) {
            menuItems.add(MenuItem.create(StringIds.rename));
        }
        // The label follows allSelectedValid as computed at the last count change or data change.
        menuItems.add(MenuItem.create(allSelectedValid ? StringIds.privacy_remove : StringIds.privacy_add));
        if (!AlbumHelper.hasNoVideos(entities)) {
            menuItems.add(MenuItem.create(StringIds.share));
        }
        if (entities.size() == 1 && AlbumHelper.hasNormalImage(entities)) {
            menuItems.add(MenuItem.create(StringIds.set_as_wallpaper));
        }
        // Exactly one of apply_name and clear_name is offered, chosen by what
        // AlbumHelper.hasUnnamedImage reports for the selection.
        if (AlbumHelper.hasUnnamedImage(entities)) {
            menuItems.add(MenuItem.create(StringIds.apply_name));
        } else {
            menuItems.add(MenuItem.create(StringIds.clear_name));
        }
        menuItems.add(MenuItem.create(StringIds.details));
        return menuItems;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_scan_result;
    }

    @Override
    public View getContentView() {
        // displayMode holds the adapter position set by onImageSelected. The item view is returned
        // only if that row currently has a view holder, so an unlaid or negative position gives
        // null.
        int displayMode = getDisplayMode();
        if (displayMode >= 0 && this.recyclerView != null) {
            RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(displayMode);
            if (holder != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        dataType = getIntent().getIntExtra("data_type", 0);
        List list = (List) DataHolder.get("group_entity", false);
        // Without a list in DataHolder the screen closes at once and returns true without calling
        // super.parseIntent.
        if (list == null) {
            this.finish();
            return true;
        }
        // Kept as a copy, so pruning in loadInBackground does not change the list object that was
        // handed over.
        items = new ArrayList(list);
        return super.parseIntent(bundle);
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(StringIds.selected_count, count));
        // Select-all shows as selected only when the count equals the number of images in the
        // adapter, e.g. 5 of 5, not 4 of 5.
        updateSelectAll(count == adapter.countImages());
        allSelectedValid = adapter.getSelectionManager().areAllSelectedValid();
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        int position = adapter.indexOfEntity(entity);
        // Stored even when negative, in which case getContentView returns null.
        displayMode = position;
        if (position >= 0) {
            // Scrolls the grid to the image so its row can be laid out for getContentView.
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        // A copy of the selection, so later selection changes do not alter the list handed to the
        // action.
        List entities = new ArrayList(adapter.getSelectionManager().getSelectedItems());
        if (menuItem.getTitleRes() == StringIds.copy_to) {
            MoveToAlbumActivity.launch(this, entities, true);
        } else if (menuItem.getTitleRes() == StringIds.move_to) {
            MoveToAlbumActivity.launch(this, entities, false);
        } else if (menuItem.getTitleRes() == StringIds.rename) {
            showImageNameDialogSimple((ImageEntity) entities.get(0), null);
        } else if (menuItem.getTitleRes() == StringIds.share) {
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.no_selection);
            } else {
                // Only the first entity is checked, and when it is a SimilarImageEntity the whole
                // list is mapped to the originals before sharing.
                if (entities.get(0) instanceof SimilarImageEntity) {
                    entities = CollectionUtil.map(entities, o -> ((ImageEntity) o).getOriginal());
                }
                ImageOperations.shareImages(this, entities);
            }
        } else if (menuItem.getTitleRes() == StringIds.privacy_add || menuItem.getTitleRes() == StringIds.privacy_remove) {
            // Adds privacy when not every selected item is already valid and removes it otherwise,
            // matching the label getMenuItems chose.
            ImageOperations.updatePrivacyInBackground(this, entities, !allSelectedValid);
        } else if (menuItem.getTitleRes() == StringIds.set_as_wallpaper) {
            ImageOperations.setAsWallpaper(this, (ImageEntity) entities.get(0));
        } else if (!(menuItem.getTitleRes() == StringIds.apply_name) && !(menuItem.getTitleRes() == StringIds.clear_name)) {
            if (menuItem.getTitleRes() == StringIds.details) {
                DetailActivity.open(this, entities);
            }
        } else {
            // Passing true applies names and passing false clears them.
            renameImages(entities, menuItem.getTitleRes() == StringIds.apply_name, null);
        }
    }

    // Drops missing files and empty groups, then renumbers the group titles.
    @Override
    protected Object loadInBackground(Object param) {
        // survivors collects the surviving images of the current group and toRemove every entry
        // to remove. A group is settled when the next group header or the end of the list is
        // reached.
        try {
            // For example, [G1, a (missing), b, G2, c (missing)] ends as G1 with children [b]. a,
            // c and G2, which has no survivors, are removed, leaving [G1, b].
            List survivors = new ArrayList();
            List toRemove = new ArrayList();
            ImageGroupEntity group = null;
            for (BaseImageEntity entry : (List<BaseImageEntity>) items) {
                // A header closes the previous group: an emptied group is queued for removal and
                // any other group gets its children replaced by the survivors.
                if (entry.isGroup()) {
                    if (group != null) {
                        if (survivors.isEmpty()) {
                            toRemove.add(group);
                        } else {
                            group.getChildren().clear();
                            group.getChildren().addAll(survivors);
                        }
                    }
                    group = (ImageGroupEntity) entry;
                    // Images met before the first header are never assigned to a group because
                    // survivors is cleared here, yet they stay in items if their files exist.
                    survivors.clear();
                    continue;
                }
                ImageEntity imageEntity = (ImageEntity) entry;
                String fileName = FileUtils.getFileName(imageEntity.getPath(), true);
                // An image is dropped when its path yields an empty file name or the file no
                // longer exists on disk.
                if (TextUtils.isEmpty(fileName) || !new File(imageEntity.getPath()).exists()) {
                    toRemove.add(imageEntity);
                } else {
                    survivors.add(imageEntity);
                }
            }
            // Settles the last group, which no later header closes.
            if (group != null) {
                if (survivors.isEmpty()) {
                    toRemove.add(group);
                } else {
                    group.getChildren().clear();
                    group.getChildren().addAll(survivors);
                }
            }
            // Removes the queued entries from items itself rather than from a copy.
            items.removeAll(toRemove);
            int groupIndex = 0;
            // Numbering starts at 1, and every entry takes the title of the header above it.
            // Entries before the first header keep an empty title.
            String groupName = "";
            for (BaseImageEntity entry : (List<BaseImageEntity>) items) {
                if (entry.isGroup()) {
                    groupName = getString(StringIds.group_index_title, ++groupIndex);
                }
                entry.setGroupName(groupName);
            }
        } catch (Exception ignored) {
        }
        // Reached even after an exception, which ends the pass early. The list as it stands then
        // is stored back under the key openScanResult used and returned to onDataLoaded.
        DataHolder.put("group_entity", items);
        return items;
    }

    @Override
    public void onModeChanged(boolean enabled) {
        // Entering or leaving selection mode resets the title to a zero count and clears the
        // select-all state.
        titleView.setText(getString(StringIds.selected_count, 0));
        selectAllView.setSelected(false);
        // clearAnimation stops a running show or hide animation before the next one starts. The
        // bar is made visible before showing, while hiding only plays hideAnimation.
        if (enabled) {
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List images = (List) result;
        adapter.setImages(images);
        // Select-all is hidden when the adapter has no items.
        selectAllView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        if (adapter.getItemCount() == 0) {
            // dataType 1 uses the alternate empty title, and any other value uses the standard
            // one.
            int textRes = dataType == 1
                    ? StringIds.scan_empty_title_alt
                    : StringIds.scan_empty_title;
            titleView.setText(textRes);
        } else {
            titleView.setText(getString(StringIds.selected_count, adapter.getSelectionManager().getSelectedItems().size()));
        }
        recyclerView.setEmptyView(emptyView);
        // Keeps selection mode in step with the data: it stops when the list becomes empty and
        // starts when images arrive.
        if (images.isEmpty() && adapter.getSelectionManager().isSelectionMode()) {
            adapter.stopSelecting();
        } else if (!images.isEmpty() && !adapter.getSelectionManager().isSelectionMode()) {
            adapter.startSelecting();
        }
        // Loading ends here whether the data came from bindAdapter or from a background load.
        loadingView.pauseAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSelectionCleared() {
        adapter.refresh();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeColors themeColors = (ThemeColors) theme;
        // Guarded because selectAllView is only assigned in initViews.
        if (selectAllView != null) {
            // The icon tint switches between the theme's icon color and accent color through a
            // color state list.
            ImageViewCompat.setImageTintList(selectAllView,
                    ColorUtil.createColorStateList(themeColors.getIconColor(), themeColors.getAccentColor()));
        }
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open preview takes the back key first, and the activity only handles it if
        // previewLayout does not consume it.
        if (this.previewLayout != null && this.previewLayout.onBackKey()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.select_all) {
            // Passes the button's current selected state, which onCountChanged sets when all
            // images are selected.
            adapter.setSelectionMode(view.isSelected());
        } else if (id == ResourceIds.bottom_access) {
            List entities = new ArrayList(adapter.getSelectionManager().getSelectedItems());
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.no_selection);
                return;
            }
            this.setEnabled(false);
            requestAccess(entities);
        } else if (id == ResourceIds.bottom_select) {
            List entities = new ArrayList(adapter.getSelectionManager().getSelectedItems());
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.no_selection);
                return;
            }
            // The dialog gets every image in the adapter and the selection manager, not only the
            // copied selection.
            DialogHelper.showSelectDialog(this, adapter.getImages(), adapter.getSelectionManager());
        } else if (id == ResourceIds.bottom_delete) {
            List entities = new ArrayList(adapter.getSelectionManager().getSelectedItems());
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.no_selection);
                return;
            }
            // Selection is cleared only when deletion reports success.
            ImageOperations.deleteImages(this, entities, isSuccess -> {
                if (isSuccess) {
                    this.adapter.getSelectionManager().clearSelection();
                }
            });
        } else if (id == ResourceIds.bottom_more) {
            List entities = new ArrayList(adapter.getSelectionManager().getSelectedItems());
            if (entities.isEmpty()) {
                ToastUtils.show(this, StringIds.no_selection);
                return;
            }
            new MenuPopup(this, this).show(view);
        }
    }

    @Subscribe
    public void onDataChange(IndexedEntity indexedEntity) {
        if (adapter != null && adapter.getSelectionManager() != null) {
            allSelectedValid = adapter.getSelectionManager().areAllSelectedValid();
        }
        loadData();
    }
}
