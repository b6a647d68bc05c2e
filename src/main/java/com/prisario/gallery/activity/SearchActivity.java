/*
 * Runs the gallery's search screen. It has a home view with name, tag and collection groups and a
 * search history, and a result view built from the search keys held by the SearchView. run() loads
 * the home data on the shared executor, and applySearchResult shows it on the UI thread; every bus
 * data-change event repeats that load. A search goes through refreshSearch, which posts a
 * DelayedRunner; its onTaskRun queries DataManager and passes the lists to showSearchResults on
 * the UI thread. The GroupAdapter2 result grid has four selectors (images, albums, folders,
 * collections), and their listeners share the toolbar count, the select-all toggle and two bottom
 * bars, with every mode change going through setSearchMode.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MainThreadEventBus;
import app.model.EntityPosition;
import model.SaveSearchTextEvent;
import app.model.ItemListHolder;
import app.model.SdLogoChangeEvent;
import app.model.MediaDataChangeEvent;
import app.model.DataRefreshEvent;
import app.model.FlagConfig;
import app.model.IndexedEntity;
import app.model.AlbumColumnsChangeEvent;
import model.ResumeEvent;
import app.model.DataChangeEvent;

import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.StringIds;

import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.album.DelayedRunner;
import app.album.ImageSelection;
import app.album.ToolSettings;

import dialog.ConfirmDialog;
import app.dialog.DialogHelper;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;

import app.gallery.adapter.GroupAdapter2;
import app.gallery.adapter.SearchAlbumAdapter;
import adapter.SearchFolderAdapter;

import skin.ThemeColors;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SearchView;
import com.lb.library.ListUtil;

import util.ColorUtil;
import util.DensityUtil;
import util.KeyboardUtils;
import util.ToastUtils;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import menu.MenuItem;
import menu.MenuPopup;
import menu.TaskManager;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own home-data loader (Runnable), history and key listener, delayed search callback,
 * click handler and popup-menu task listener. Most of its behaviour is therefore spread across
 * these callbacks rather than held in one flow.
 */
public class SearchActivity extends BasePreviewActivity implements Runnable,
        SearchFolderAdapter.Listener, SearchView.Listener,
        DelayedRunner.Callback, View.OnClickListener, TaskManager.TaskListener {
    /**
     * Holds the top bar: setSearchMode shows child 0 as the normal toolbar and child 1 as the
     * selection toolbar with the count and select-all toggle.
     */
    private ViewFlipper viewFlipper;
    /**
     * Holds the select-all toggle; onClick reads its selected state and passes the opposite to
     * setSelectAll, so its state has to track the real selection.
     */
    private ImageView selectToggle;
    private TextView selectedCountText;
    private View emptyView;
    private View resultContainer;
    private View noResultView;
    private View loadingView;
    private SearchView searchView;
    private ConstraintLayout historyLayout;
    private Group historyGroup;
    private Group nameResultGroup;
    private Group tagResultGroup;
    private Group albumResultGroup;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView nameResultList;
    private GalleryRecyclerView tagResultList;
    private GalleryRecyclerView albumResultList;
    private GalleryRecyclerView imageResultList;
    private GalleryRecyclerView resultGrid;
    private SearchAlbumAdapter nameAdapter;
    private SearchAlbumAdapter tagAdapter;
    private SearchAlbumAdapter albumAdapter;
    private SearchFolderAdapter folderAdapter;
    private GroupAdapter2 mediaAdapter;
    /**
     * Holds whether every selected image is a favorite, copied from the image selector on each
     * count change; the favorite menu action passes its negation, so a selection made only of
     * favorites gets its favorites removed.
     */
    protected boolean allSelected;
    /**
     * Created lazily by refreshSearch and reused after that; onTaskRun asks it through
     * consumePending whether to drop a finished result.
     */
    private DelayedRunner searchTask;
    private FlexboxLayout historyTagsLayout;
    /**
     * Holds the image action bar (copy, share, delete, more), shown only while images are being
     * selected.
     */
    private ViewGroup selectionBar;
    /**
     * Holds the album action bar, shown for album, folder and collection selection; the selector
     * listeners enable or dim its buttons by selection count.
     */
    private ViewGroup defaultBar;
    /**
     * Updates the shared toolbar and album bar for collection selection: move is always enabled,
     * delete always dimmed, and show-in-folder enabled only for one or zero items.
     */
    private final AlbumSelectionManager.Listener fileSelectListener = new AlbumSelectionManager.Listener() {
        @Override
        public void onSelectedCountChanged(int count) {
            // Every selector has its own listener but all of them write the same views, so each
            // one acts only while its own selector is in select mode.
            if (mediaAdapter.getCollectionSelector().isSelectMode()) {
                selectedCountText.setText(getString(StringIds.selected_count, count));
                // Unlike the other three listeners, this one has no count > 0 check, so zero
                // selected out of zero collections also marks the toggle as selected.
                boolean selected = count == mediaAdapter.getCollectionCount();
                selectToggle.setSelected(selected);
                defaultBar.findViewById(ResourceIds.btn_move_album).setEnabled(true);
                defaultBar.findViewById(ResourceIds.btn_move_album).setAlpha(1f);
                defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(false);
                defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(0.3f);
                if (count > 1) {
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setEnabled(false);
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setAlpha(0.3f);
                } else {
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setEnabled(true);
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selecting) {
            setSearchMode(selecting);
        }
    };
    /**
     * Updates the bars for album selection. Move is always enabled. Delete and show-in-folder are
     * dimmed for more than one album, and delete is also dimmed when the single selected album is
     * a special bucket.
     */
    private final AlbumSelectionManager.Listener groupSelectListener = new AlbumSelectionManager.Listener() {
        @Override
        public void onSelectedCountChanged(int count) {
            if (mediaAdapter.getAlbumSelector().isSelectMode()) {
                selectedCountText.setText(getString(StringIds.selected_count, count));
                // The count > 0 check keeps the toggle unselected when there are no albums, where
                // 0 == 0 would otherwise read as all selected.
                boolean selected = count > 0 && count == mediaAdapter.getAlbumCount();
                selectToggle.setSelected(selected);
                defaultBar.findViewById(ResourceIds.btn_move_album).setEnabled(true);
                defaultBar.findViewById(ResourceIds.btn_move_album).setAlpha(1f);
                if (count > 1) {
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(false);
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(0.3f);
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setEnabled(false);
                    defaultBar.findViewById(ResourceIds.btn_show_in_folder).setAlpha(0.3f);
                    // Returns early so that the show-in-folder re-enable at the end of the block
                    // runs only for zero or one selected album.
                    return;
                } else if (count == 1 && AlbumHelper.isSpecialBucket((GroupEntity) mediaAdapter.getAlbumSelector().getSelectedItems().get(0))) {
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(false);
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(0.3f);
                } else {
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(true);
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(1f);
                }
                defaultBar.findViewById(ResourceIds.btn_show_in_folder).setEnabled(true);
                defaultBar.findViewById(ResourceIds.btn_show_in_folder).setAlpha(1f);
            }
        }

        @Override
        public void onSelectModeChanged(boolean selecting) {
            setSearchMode(selecting);
        }
    };
    /**
     * Updates the bars for folder selection. Move and show-in-folder are always dimmed, and delete
     * is enabled only when at most one folder is selected.
     */
    private final AlbumSelectionManager.Listener dateSelectListener = new AlbumSelectionManager.Listener() {
        @Override
        public void onSelectedCountChanged(int count) {
            if (mediaAdapter.getFolderSelector().isSelectMode()) {
                selectedCountText.setText(getString(StringIds.selected_count, count));
                boolean selected = count > 0 && count == mediaAdapter.getFolderCount();
                selectToggle.setSelected(selected);
                defaultBar.findViewById(ResourceIds.btn_move_album).setEnabled(false);
                defaultBar.findViewById(ResourceIds.btn_move_album).setAlpha(0.3f);
                defaultBar.findViewById(ResourceIds.btn_show_in_folder).setEnabled(false);
                defaultBar.findViewById(ResourceIds.btn_show_in_folder).setAlpha(0.3f);
                if (count > 1) {
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(false);
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(0.3f);
                } else {
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setEnabled(true);
                    defaultBar.findViewById(ResourceIds.btn_delete_album).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selecting) {
            setSearchMode(selecting);
        }
    };
    /**
     * Tracks image selection: updates the count and toggle, refreshes allSelected for the favorite
     * menu, and asks the adapter to redraw its check marks when the selection is cleared.
     */
    private final ImageSelection.SelectionListener selectionListener = new ImageSelection.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            if (mediaAdapter.getImageSelector().isSelectMode()) {
                selectedCountText.setText(getString(StringIds.selected_count, count));
                // For example, 3 selected out of 3 images selects the toggle, and 0 of 0 does not,
                // because of the count > 0 check.
                boolean selected = count > 0 && count == mediaAdapter.getImageCount();
                selectToggle.setSelected(selected);
                allSelected = mediaAdapter.getImageSelector().isAllFavorite();
            }
        }

        @Override
        public void onModeChanged(boolean enabled) {
            setSearchMode(enabled);
        }

        @Override
        public void onSelectionCleared() {
            mediaAdapter.notifyCheckChanged();
        }
    };
    /**
     * Set by applySearchResult when name or tag groups exist (collections do not count).
     * onExitSearch and onBackPressed use it to choose between the home view and the no-result
     * view.
     */
    private boolean hasResults = true;
    // Data change events caused by our own rotation updates are skipped, one per rotation
    private int pendingRotations = 0;

    /**
     * Handles every toolbar, bar and history button. Fast repeated clicks are dropped first, and
     * each action on selected images or groups shows a toast instead of acting when nothing is
     * selected.
     */
    @Override
    public void onClick(View v) {
        if (PrivacyState.isFastClick()) {
            return;
        }

        int viewId = v.getId();
        // Copied up front for all branches; it is a snapshot, so changes to the selection during a
        // dialog do not alter the list an operation was given.
        List<ImageEntity> selectedImages = getSelectedImages();

        if (viewId == ResourceIds.tv_clear_all || viewId == ResourceIds.iv_back_toolbar) {
            onBackPressed();

        } else if (viewId == ResourceIds.cb_selected_all) {
            // Passes the opposite of the toggle's current state, so tapping while all items are
            // selected deselects them all.
            setSelectAll(!v.isSelected());

        } else if (viewId == ResourceIds.btn_copy) {
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds.no_image_selected);
            } else {
                // Selection mode is cleared only through the callback, after ensurePrivateAccess
                // has run its flow.
                ensurePrivateAccess(selectedImages, this::clearSelectionMode);
            }

        } else if (viewId == ResourceIds.btn_share) {
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds.no_image_selected);
            } else {
                shareSelected();
            }

        } else if (viewId == ResourceIds.btn_delete) {
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds.no_image_selected);
            } else {
                // Selection stays active when deletion reports failure, so the user can retry on
                // the same items.
                ImageOperations.deleteImages(this, selectedImages, success -> {
                    if (success) {
                        clearSelectionMode();
                    }
                });
            }

        } else if (viewId == ResourceIds.btn_more) {
            if (selectedImages.isEmpty()) {
                ToastUtils.show(this, StringIds.no_image_selected);
            } else {
                // The popup is built with this activity as its listener, so its entries come from
                // getMenuItems and taps come back to onMenuItemClick.
                new MenuPopup(this, this).show(v);
            }

        } else if (viewId == ResourceIds.tv_clear_search_history) {
            // On confirm, an empty list is stored as the history and showSearchKeys clears every
            // chip before the history group is hidden.
            new ConfirmDialog(this, getString(StringIds.clear_history), getString(StringIds.clear_history_message), button -> {
                List<String> list = new ArrayList<>();
                AlbumHelper.getInstance().setSearchHistory(list);
                showSearchKeys(list);
                historyGroup.setVisibility(View.GONE);
            }).show();

        } else if (viewId == ResourceIds.btn_move_album) {
            // The group-to-image lookup runs on the executor, and the albums then go to the private
            // space (deleteImagesWithTitle) on the UI thread.
            List<GroupEntity> selectedGroups = mediaAdapter.getSelectedList();
            if (selectedGroups.isEmpty()) {
                ToastUtils.show(SearchActivity.this, StringIds.no_album_selected);
                return;
            }
            // Group contents are resolved on the executor, so DataManager is not queried on the UI
            // thread.
            AppExecutors.getExecutor().execute(() -> {
                List<ImageEntity> images = DataManager.getInstance().getImagesInGroups(selectedGroups);
                runOnUiThread(() -> deleteImagesWithTitle(selectedGroups, images, this::clearSelectionMode));
            });

        } else if (viewId == ResourceIds.btn_copy_album) {
            List<GroupEntity> entities = mediaAdapter.getSelectedList();
            if (entities.isEmpty()) {
                ToastUtils.show(SearchActivity.this, StringIds.no_album_selected);
                return;
            }
            // Groups that hold images have those images deleted first, and the groups go only if
            // that succeeds. Groups with no images go straight to moveImagesToGroup.
            AppExecutors.getExecutor().execute(() -> {
                List<ImageEntity> images = DataManager.getInstance().getImagesInGroups(entities);
                if (!images.isEmpty()) {
                    runOnUiThread(() -> ImageOperations.deleteImages(this, images, success -> {
                        if (success) {
                            moveImages(entities, moved -> clearSelectionMode());
                        }
                    }));
                } else {
                    // Called straight from the executor thread with a flag of true; selection is
                    // cleared whatever the callback reports.
                    moveImagesToGroup(entities, true, success -> {
                        clearSelectionMode();
                    });
                }
            });

        } else if (viewId == ResourceIds.btn_delete_album) {
            List<GroupEntity> folderItems = mediaAdapter.getSelectedList();
            if (folderItems == null || folderItems.isEmpty()) {
                ToastUtils.show(this, StringIds.no_album_selected);
                return;
            }
            // Uses only the first selected group; the album and folder listeners enable this
            // button only when at most one item is selected. After the dialog's callback, the
            // search is refreshed and the current results stay visible.
            showGroupNameDialogSimple(folderItems.get(0), success -> {
                clearSelectionMode();
                refreshSearch(true);
            });

        } else if (viewId == ResourceIds.btn_show_in_folder) {
            List<GroupEntity> albumItems = mediaAdapter.getSelectedList();
            if (albumItems.isEmpty()) {
                ToastUtils.show(this, StringIds.no_album_selected);
                return;
            }
            // Opens the first selected group only, matching the listeners that enable
            // show-in-folder for a single selection.
            DetailAlbumActivity.open(this, albumItems.get(0), true);
        }
    }

    @Override
    public void onSearchKeySubmit(SearchKeyEntity keyEntity) {
        PrivacyState.hideSoftInput(this);
        List<SearchKeyEntity> keyList = searchView.getSearchKeys();
        if (keyList.contains(keyEntity)) {
            return;
        }
        String key = searchView.getInputText();
        saveSearchKey(key);
        searchView.addSearchKey(keyEntity);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_search;
    }

    @Override
    public boolean isFullscreenEnabled() {
        return true;
    }

    @Override
    protected boolean shouldRegisterBus() {
        // The @bus.Subscribe handlers below (data changes, columns, saved search text) need the bus.
        return true;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        initViews();
        initAdapters();
        if (savedInstanceState != null) {
            List<SearchKeyEntity> keyEntityList = savedInstanceState.getParcelableArrayList("search_key_list");
            if (keyEntityList != null && !keyEntityList.isEmpty()) {
                // Posted to the view's queue, so the saved keys are applied after the current
                // initialisation pass instead of during it.
                searchView.post(() -> searchView.setSearchKeys(keyEntityList));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast requires getSearchKeys to return an ArrayList; any other List type would throw
        // ClassCastException here.
        outState.putParcelableArrayList("search_key_list", (ArrayList<SearchKeyEntity>) searchView.getSearchKeys());
        super.onSaveInstanceState(outState);
    }

    private void initAdapters() {
        // Starts the home load at once; its runOnUiThread callback is posted from the executor, so
        // applySearchResult runs after this method has finished creating the adapters it fills.
        AppExecutors.getExecutor().execute(SearchActivity.this);
        searchView.setListener(this);

        nameAdapter = new SearchAlbumAdapter(this);
        nameAdapter.setHasStableIds(false);
        nameResultList.setHasFixedSize(false);
        // Adds 2 dp spacing between items in the horizontal name row; the tag and collection rows
        // get the same spacing.
        nameResultList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2f)));
        nameResultList.setAdapter(nameAdapter);

        tagAdapter = new SearchAlbumAdapter(this);
        tagAdapter.setHasStableIds(false);
        tagResultList.setHasFixedSize(false);
        tagResultList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2f)));
        tagResultList.setAdapter(tagAdapter);

        albumAdapter = new SearchAlbumAdapter(this);
        albumAdapter.setHasStableIds(false);
        albumResultList.setHasFixedSize(false);
        albumResultList.setAdapter(albumAdapter);
        albumResultList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2f)));

        folderAdapter = new SearchFolderAdapter(this, this);
        imageResultList.setAdapter(folderAdapter);

        mediaAdapter = new GroupAdapter2(this, new GroupEntity(9, null));
        // The grid adapter is given both the sliding-select layout and the grid, so drag selection
        // and item binding work on the same views.
        mediaAdapter.attachViews(slidingSelectLayout, resultGrid);
        resultGrid.setAdapter(mediaAdapter);
        // Each of the four selectors is wired to its own listener; all of them report mode changes
        // through setSearchMode.
        mediaAdapter.getImageSelector().setListener(selectionListener);
        mediaAdapter.getAlbumSelector().setListener(groupSelectListener);
        mediaAdapter.getFolderSelector().setListener(dateSelectListener);
        mediaAdapter.getCollectionSelector().setListener(fileSelectListener);
        // Must come after mediaAdapter is created, because the grid's span lookup calls the
        // adapter for every position.
        setupLayoutManagers();
    }

    private void initViews() {
        viewFlipper = rootView.findViewById(ResourceIds.vf_selection);
        rootView.findViewById(ResourceIds.iv_back_toolbar).setOnClickListener(this);
        rootView.findViewById(ResourceIds.tv_clear_all).setOnClickListener(this);
        selectToggle = rootView.findViewById(ResourceIds.cb_selected_all);
        selectToggle.setOnClickListener(this);
        selectedCountText = rootView.findViewById(ResourceIds.tv_selected_count);

        searchView = findViewById(ResourceIds.search_view);
        emptyView = findViewById(ResourceIds.layout_search_home);
        resultContainer = findViewById(ResourceIds.layout_search_result);
        historyLayout = findViewById(ResourceIds.layout_search_history);
        historyGroup = findViewById(ResourceIds.group_search_history);
        nameResultGroup = findViewById(ResourceIds.group_name_result);
        tagResultGroup = findViewById(ResourceIds.group_tag_result);
        albumResultGroup = rootView.findViewById(ResourceIds.group_album_result);
        findViewById(ResourceIds.tv_clear_search_history).setOnClickListener(this);
        nameResultList = findViewById(ResourceIds.rv_name_result);
        tagResultList = findViewById(ResourceIds.rv_tag_result);
        albumResultList = rootView.findViewById(ResourceIds.rv_album_result);
        historyTagsLayout = findViewById(ResourceIds.flex_search_history);

        imageResultList = findViewById(ResourceIds.rv_image_result);
        slidingSelectLayout = findViewById(ResourceIds.sliding_select_layout);
        resultGrid = findViewById(ResourceIds.rv_result_grid);
        noResultView = findViewById(ResourceIds.layout_no_result);
        // Binds the no-result view to a group that carries the no-search-result message, so that
        // view shows this text whenever it is visible.
        PrivacyState.bindEmptyView(noResultView, new GroupEntity(9, getString(StringIds.no_search_result)));
        loadingView = rootView.findViewById(ResourceIds.layout_loading);
        ((ProgressBar) rootView.findViewById(ResourceIds.progress_loading)).setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getTheme().getAccentColor()));
        resultGrid.addItemDecoration(new SpaceItemDecoration(2));

        selectionBar = findViewById(ResourceIds.layout_image_bar);
        selectionBar.findViewById(ResourceIds.btn_copy).setOnClickListener(this);
        // The bar's hidden-items button is removed on this screen, while copy, share, delete and
        // more all route to onClick.
        selectionBar.findViewById(ResourceIds.btn_image_bar_hidden).setVisibility(View.GONE);
        selectionBar.findViewById(ResourceIds.btn_share).setOnClickListener(this);
        selectionBar.findViewById(ResourceIds.btn_delete).setOnClickListener(this);
        selectionBar.findViewById(ResourceIds.btn_more).setOnClickListener(this);

        defaultBar = findViewById(ResourceIds.layout_album_bar);
        defaultBar.findViewById(ResourceIds.btn_move_album).setOnClickListener(this);
        defaultBar.findViewById(ResourceIds.btn_copy_album).setOnClickListener(this);
        defaultBar.findViewById(ResourceIds.btn_delete_album).setOnClickListener(this);
        defaultBar.findViewById(ResourceIds.btn_show_in_folder).setOnClickListener(this);
        // Show-in-folder is forced visible and the hide button removed; the selector listeners
        // then control whether it is enabled.
        defaultBar.findViewById(ResourceIds.btn_show_in_folder).setVisibility(View.VISIBLE);
        defaultBar.findViewById(ResourceIds.btn_album_bar_hidden).setVisibility(View.GONE);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, using strict inequalities.
     * For a 50x40 view at (100, 200), x = 120 and y = 210 is inside, but x = 100 (the left edge)
     * counts as outside.
     */
    private boolean isTouchInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        return (x > viewX && x < (viewX + width)) && (y > viewY && y < (viewY + height));
    }

    private void showSearchResults(List<ImageEntity> imageResults, List<GroupEntity> nameResults,
                                   List<GroupEntity> tagResults, List<GroupEntity> albumResults,
                                   List<SearchKeyEntity> searchKeys) {
        // Results are applied only while the result container is visible, so a search that
        // finishes after the user has left the results is discarded.
        if (resultContainer.getVisibility() == View.VISIBLE) {
            folderAdapter.setKeys(searchKeys);
            // The suggestion keys go to the horizontal folder row and the four result lists go to
            // the grid, before visibility is decided.
            mediaAdapter.setData(imageResults, nameResults, tagResults, albumResults);
            loadingView.setVisibility(View.GONE);
            if (imageResults.isEmpty() && nameResults.isEmpty() && tagResults.isEmpty() && albumResults.isEmpty()) {
                noResultView.setVisibility(View.VISIBLE);
                imageResultList.setVisibility(View.GONE);
                // The grid is hidden with INVISIBLE rather than GONE, so it keeps its place in the
                // layout.
                resultGrid.setVisibility(View.INVISIBLE);
                return;
            }
            noResultView.setVisibility(View.GONE);
            imageResultList.setVisibility(View.VISIBLE);
            resultGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the search is left from the SearchView. It ends any selection, empties the grid
     * and hides the results, then shows either the home view or the no-result view depending on
     * whether home groups exist.
     */
    @Override
    public void onExitSearch() {
        clearSelectionMode();
        mediaAdapter.clearData();
        resultContainer.setVisibility(View.GONE);
        emptyView.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        noResultView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        if (mediaAdapter != null && resultGrid != null) {
            // Stores the adapter position in displayMode so getSelectedItemView can find the same
            // cell later; a negative index skips the scroll.
            displayMode = mediaAdapter.indexOfImage(entity);
            if (displayMode >= 0) {
                resultGrid.scrollToPosition(displayMode);
            }
        }
    }

    /**
     * Ends every selection mode that is active, whereas onBackPressed ends only the first one it
     * finds.
     */
    protected void clearSelectionMode() {
        if (mediaAdapter.getImageSelector().isSelectMode()) {
            mediaAdapter.exitImageSelection();
        }
        if (mediaAdapter.getAlbumSelector().isSelectMode()) {
            mediaAdapter.exitAlbumSelection();
        }
        if (mediaAdapter.getFolderSelector().isSelectMode()) {
            mediaAdapter.exitFolderSelection();
        }
        if (mediaAdapter.getCollectionSelector().isSelectMode()) {
            mediaAdapter.exitCollectionSelection();
        }
    }

    @Override
    public View getContentView() {
        return findViewById(ResourceIds.sliding_select_layout);
    }

    /**
     * Back is handled in a fixed order: the preview layout, then the image, album, folder and
     * collection selection modes, then clearing the current search back to the home view. Only
     * after all of these does the activity close. When there are no home groups, the search is not
     * cleared and back closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (mediaAdapter.getImageSelector().isSelectMode()) {
            mediaAdapter.exitImageSelection();
            return;
        }
        if (mediaAdapter.getAlbumSelector().isSelectMode()) {
            mediaAdapter.exitAlbumSelection();
            return;
        }
        if (mediaAdapter.getFolderSelector().isSelectMode()) {
            mediaAdapter.exitFolderSelection();
            return;
        }
        if (mediaAdapter.getCollectionSelector().isSelectMode()) {
            mediaAdapter.exitCollectionSelection();
            return;
        }
        if (hasResults && emptyView.getVisibility() != View.VISIBLE) {
            searchView.setText("");
            mediaAdapter.clearData();
            emptyView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press that lands outside the focused text field hides the keyboard and drops focus;
        // the event is still dispatched normally in every case.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText && !isTouchInsideView(event.getRawX(), event.getRawY(), currentFocus)) {
                KeyboardUtils.hideSoftInput(searchView, this);
                currentFocus.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMenuItemClick(MenuItem item, View anchorView) {
        List<ImageEntity> selectedImages = getSelectedImages();
        if (item.getId() == StringIds.move_to_album) {
            // The flag is MoveToAlbumActivity's is_copy: false moves, true copies.
            MoveToAlbumActivity.launch(this, selectedImages, false);

        } else if (item.getId() == StringIds.copy_to_album) {
            MoveToAlbumActivity.launch(this, selectedImages, true);

        } else if (item.getId() == StringIds.rename) {
            showImageNameDialogSimple(selectedImages.get(0), v -> mediaAdapter.exitImageSelection());

        } else if (item.getId() == StringIds.set_as) {
            ImageOperations.setAs(this, selectedImages);

        } else if (item.getId() == StringIds.add_favorite || item.getId() == StringIds.remove_favorite) {
            // A true allSelected (all selected images are favorites) passes false, so the same
            // entry removes favorites; selection ends only if the operation reports success.
            if (ImageOperations.setFavorite(this, selectedImages, !allSelected)) {
                clearSelectionMode();
            }

        } else if (item.getId() == StringIds.edit) {
            ImageOperations.edit(this, selectedImages.get(0));

        } else if (item.getId() == StringIds.lock || item.getId() == StringIds.unlock) {
            // A single branch serves both entries: the item id decides whether the images are
            // locked or unlocked.
            boolean lock = item.getId() == StringIds.lock;
            if (ImageOperations.setLocked(this, selectedImages, lock)) {
                mediaAdapter.exitImageSelection();
            }

        } else if (item.getId() == StringIds.details) {
            DetailActivity.open(this, selectedImages);
        }
    }

    @bus.Subscribe
    public void onDataChange(DataChangeEvent event) {
        AppExecutors.getExecutor().execute(SearchActivity.this);
        if (!searchView.getSearchKeys().isEmpty()) {
            refreshSearch(true);
        }
    }

    @bus.Subscribe
    public void onDataChange(IndexedEntity event) {
        AppExecutors.getExecutor().execute(SearchActivity.this);
        // The home reload above still runs for a skipped event; only the search refresh is
        // suppressed, one event per counted rotation.
        if (pendingRotations > 0) {
            pendingRotations--;
            return;
        }
        if (!searchView.getSearchKeys().isEmpty()) {
            refreshSearch(true);
        }
    }

    @bus.Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        AppExecutors.getExecutor().execute(SearchActivity.this);
        if (!searchView.getSearchKeys().isEmpty()) {
            refreshSearch(true);
        }
    }

    @bus.Subscribe
    public void onDataChange(DataRefreshEvent event) {
        AppExecutors.getExecutor().execute(SearchActivity.this);
        if (!searchView.getSearchKeys().isEmpty()) {
            refreshSearch(true);
        }
    }

    @bus.Subscribe
    public void onColumnsChange(AlbumColumnsChangeEvent event) {
        setupLayoutManagers();
        mediaAdapter.onColumnsChanged();
    }

    @bus.Subscribe
    public void onColumnsChange(FlagConfig event) {
        setupLayoutManagers();
        mediaAdapter.onColumnsChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Layout managers are rebuilt on configuration changes because the span counts are read
        // from ToolSettings.
        setupLayoutManagers();
    }

    @bus.Subscribe
    public void onSaveSearchText(SaveSearchTextEvent event) {
        // The event can arrive before the views are bound, and then there is no input to save.
        if (searchView == null) {
            return;
        }
        String key = searchView.getInputText();
        saveSearchKey(key);
    }

    @bus.Subscribe
    public void onResume(ResumeEvent event) {
        // Posted so the focus request runs on the view's queue after the resume work.
        searchView.post(() -> searchView.requestInputFocus());
    }

    @bus.Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        if (mediaAdapter != null) {
            mediaAdapter.notifyCheckChanged();
        }
    }

    @bus.Subscribe
    public void onImageRotate(EntityPosition event) {
        ImageEntity imageEntity = event.getEntity();
        if (imageEntity == null || mediaAdapter == null || resultContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        pendingRotations++;
        int index = mediaAdapter.indexOfImage(imageEntity);
        if (index >= 0) {
            try {
                ImageEntity existingEntity = (ImageEntity) mediaAdapter.getImageList().get(index);
                existingEntity.setOrientation(imageEntity.getOrientation());
                existingEntity.setSize(imageEntity.getSize());
                existingEntity.setWidth(imageEntity.getWidth());
                existingEntity.setHeight(imageEntity.getHeight());
                existingEntity.setLastModified(imageEntity.getLastModified());
                mediaAdapter.notifyItemChanged(index);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The grid span is count × mode. For example, with a count of 4 and a mode of 2 there are 8
     * spans: titles take all 8, album, folder and collection cells take 8 / 2 = 4 (two per row),
     * and images take 8 / 4 = 2 (four per row).
     */
    private void setupLayoutManagers() {
        nameResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        final GridLayoutManager layoutManager = new GridLayoutManager(this,
                ToolSettings.getInstance().getEffectiveCount() * ToolSettings.getInstance().getEffectiveMode());
        resultGrid.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows span the full width, so each section starts on a new row.
                if (mediaAdapter.isTitleItem(position)) {
                    return layoutManager.getSpanCount();
                }
                if (mediaAdapter.isAlbumItem(position) || mediaAdapter.isFolderItem(position)
                        || mediaAdapter.isCollectionItem(position)) {
                    return layoutManager.getSpanCount() / ToolSettings.getInstance().getEffectiveMode();
                }
                return layoutManager.getSpanCount() / ToolSettings.getInstance().getEffectiveCount();
            }
        });
    }

    /**
     * Disables folder-row clicks while selecting and swaps the toolbar. On entering, it shows the
     * image bar only for image selection and the album bar otherwise, and animates the container
     * in; on leaving, it animates the container out. The count is reset both ways, and the
     * keyboard is hidden only when entering.
     */
    private void setSearchMode(boolean selecting) {
        if (folderAdapter != null) {
            folderAdapter.setClickEnabled(!selecting);
        }
        if (selecting) {
            viewFlipper.setDisplayedChild(1);
            hideLayout.clearAnimation();

            if (mediaAdapter.getImageSelector().isSelectMode()) {
                selectionBar.setVisibility(View.VISIBLE);
                defaultBar.setVisibility(View.GONE);
            } else {
                defaultBar.setVisibility(View.VISIBLE);
                selectionBar.setVisibility(View.GONE);
            }
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);

        } else {
            viewFlipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
        resetSelectionCount();
        if (selecting) {
            PrivacyState.hideSoftInput(this);
        }
    }

    /**
     * Resets the count to 0 and the toggle to unselected; the selector listeners then set the real
     * values as the count changes.
     */
    private void resetSelectionCount() {
        selectedCountText.setText(getString(StringIds.selected_count, 0));
        selectToggle.setSelected(false);
    }

    protected void setSelectAll(boolean isSelectAll) {
        mediaAdapter.selectAll(isSelectAll);
    }

    protected void shareSelected() {
        // Hands the whole image list and the image selector to the dialog, which works out the
        // selected images itself.
        DialogHelper.showSelectDialog(this, mediaAdapter.getImageList(), mediaAdapter.getImageSelector());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The cast requires every theme passed here to be a ThemeColors; the toggle is tinted
        // between the icon color and the accent color.
        ThemeColors themeColors = (ThemeColors) theme;
        if (selectToggle != null) {
            ImageViewCompat.setImageTintList(selectToggle,
                    ColorUtil.createStateList(themeColors.getIconColor(), themeColors.getAccentColor()));
        }
    }

    @Override
    public List getMenuItems() {
        List<ImageEntity> images = mediaAdapter.getImageSelector().getSelectedItems();
        List<MenuItem> items = new ArrayList<>();
        items.add(MenuItem.of(StringIds.move_to_album));
        items.add(MenuItem.of(StringIds.copy_to_album));
        if (images.size() == 1) {
            items.add(MenuItem.of(StringIds.rename));
        }
        if (!AlbumHelper.containsVideo(images)) {
            items.add(MenuItem.of(StringIds.set_as));
        }
        items.add(MenuItem.of(mediaAdapter.getImageSelector().isAllFavorite() ? StringIds.remove_favorite : StringIds.add_favorite));
        if (images.size() == 1 && !AlbumHelper.isUneditable(images)) {
            items.add(MenuItem.of(StringIds.edit));
        }
        if (AlbumHelper.isAllUnlocked(images)) {
            items.add(MenuItem.of(StringIds.lock));
        } else {
            items.add(MenuItem.of(StringIds.unlock));
        }
        items.add(MenuItem.of(StringIds.details));
        return items;
    }

    @Override
    public void saveSearchKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            List<String> historyList = AlbumHelper.getInstance().getSearchHistory();
            if (!historyList.contains(key)) {
                historyGroup.setVisibility(View.VISIBLE);
                historyGroup.updatePreLayout(historyLayout);
            } else {
                historyList.remove(key);
            }
            historyList.add(0, key);
            AlbumHelper.getInstance().setSearchHistory(historyList);
            showSearchKeys(historyList);
        }
    }

    @Override
    public void refreshSearch(boolean keepResults) {
        if (searchTask == null) {
            searchTask = new DelayedRunner(this);
        }
        if (!keepResults) {
            emptyView.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            imageResultList.setVisibility(View.GONE);
            mediaAdapter.clearData();
            resultGrid.setVisibility(View.INVISIBLE);
            noResultView.setVisibility(View.GONE);
        }
        searchTask.postDelayedRun();
    }

    @Override
    public void onTaskRun() {
        List<SearchKeyEntity> searchKeys = searchView.getSearchKeys();
        List<ImageEntity> imageResults = DataManager.getInstance().searchImages(searchKeys);
        List<GroupEntity> nameResults = DataManager.getInstance().searchGroups(searchKeys);
        AlbumHelper.sortAlbums(nameResults);
        List<GroupEntity> tagResults = AlbumHelper.searchTags(this, searchKeys);
        List<GroupEntity> albumResults = DataManager.getInstance().searchCollections(searchKeys);
        // Suggestion keys are built from the matching images. Those already in the search are
        // removed: keys [cat] and suggestions [cat, dog] leave only [dog].
        List<SearchKeyEntity> searchKeyEntities = AlbumHelper.getInstance().getSearchKeys(imageResults);
        ListUtil.removeIf(searchKeyEntities, entity -> {
            for (SearchKeyEntity key : searchKeys) {
                if (key.getKey().equals(((SearchKeyEntity) entity).getKey())) {
                    return true;
                }
            }
            return false;
        });

        // While the preview is open, images that are new to the grid are also sent on to it.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            postNewImages(imageResults);
        }
        runOnUiThread(() -> {
            // When consumePending returns true, these results are dropped and nothing is shown for
            // this run.
            if (!searchTask.consumePending()) {
                showSearchResults(imageResults, nameResults, tagResults, albumResults, searchKeyEntities);
            }
        });
    }

    @Override
    public void run() {
        SearchResult searchResult = new SearchResult();
        searchResult.nameResults = DataManager.getInstance().loadNameGroups(this);
        searchResult.tagResults = DataManager.getInstance().loadTagGroups();
        searchResult.albumResults = DataManager.getInstance().loadAlbumGroups();
        searchResult.historyKeys = AlbumHelper.getInstance().getSearchHistory();
        runOnUiThread(() -> applySearchResult(searchResult));
    }

    protected void applySearchResult(Object object) {
        // Shows each home section only when it has items. hasResults counts name and tag groups
        // only, not collections. The home view wins when there are groups and no active keys; the
        // no-result view is shown when there are none and the app's data has finished loading;
        // otherwise visibility is left as it is.
        SearchResult result = (SearchResult) object;
        hasResults = !result.nameResults.isEmpty() || !result.tagResults.isEmpty();
        if (result.nameResults.isEmpty()) {
            nameResultGroup.setVisibility(View.GONE);
        } else {
            nameResultGroup.setVisibility(View.VISIBLE);
            nameAdapter.setItems(result.nameResults);
        }

        if (result.tagResults.isEmpty()) {
            tagResultGroup.setVisibility(View.GONE);
        } else {
            tagResultGroup.setVisibility(View.VISIBLE);
            tagAdapter.setItems(result.tagResults);
        }
        if (result.albumResults.isEmpty()) {
            albumResultGroup.setVisibility(View.GONE);
        } else {
            albumResultGroup.setVisibility(View.VISIBLE);
            albumAdapter.setItems(result.albumResults);
        }

        if (result.historyKeys.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showSearchKeys(result.historyKeys);
        }

        if (hasResults && searchView.getSearchKeys().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        } else if (!hasResults && AppConfig.dataLoaded) {
            emptyView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchKeys(List<String> keys) {
        // Rebuilds every history chip from scratch, so the displayed order always matches the list
        // passed in.
        historyTagsLayout.removeAllViews();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // Inflated without a parent, so the chip's root layout parameters come from the flex
            // layout when it is added.
            View view = getLayoutInflater().inflate(LayoutIds.item_search_history, null);
            TextView keyText = view.findViewById(ResourceIds.tv_search_key);
            keyText.setMaxLines(1);
            keyText.setEllipsize(TextUtils.TruncateAt.END);
            keyText.setGravity(Gravity.START);
            keyText.setText(key);
            view.setOnClickListener(new SearchKeyClickListener(keys.get(i)));
            historyTagsLayout.addView(view);
        }
    }

    protected List<ImageEntity> getSelectedImages() {
        // Returns a copy, so later selection changes do not alter a list that has already been
        // handed to an operation.
        return new ArrayList<ImageEntity>(mediaAdapter.getImageSelector().getSelectedItems());
    }

    public View getSelectedItemView() {
        // Uses the position stored by onImageSelected; it returns null when no image was found or
        // the cell is not currently laid out.
        if (displayMode >= 0 && resultGrid != null) {
            RecyclerView.ViewHolder viewHolder = resultGrid.findViewHolderForAdapterPosition(displayMode);
            return viewHolder != null ? viewHolder.itemView : null;
        }
        return null;
    }

    private void postNewImages(List<ImageEntity> newImages) {
        // Keeps only images not already in the grid (by equals) and posts them on the main-thread
        // bus. This runs before showSearchResults replaces the grid's data.
        List<ImageEntity> filteredImages = new ArrayList<>();
        List<ImageEntity> currentImages = mediaAdapter.getImageList();
        for (ImageEntity newImage : newImages) {
            if (!currentImages.contains(newImage)) {
                filteredImages.add(newImage);
            }
        }
        MainThreadEventBus.getInstance().post(ItemListHolder.of(filteredImages));
    }

    /**
     * Carries the home data from run() on the executor to applySearchResult on the UI thread.
     */
    static class SearchResult {
        List<GroupEntity> nameResults;
        List<GroupEntity> tagResults;
        List<GroupEntity> albumResults;
        List<String> historyKeys;
    }

    /**
     * Each history chip holds its own key. A tap adds that key to the search and moves it to the
     * front of the history.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        String key;

        SearchKeyClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            searchView.addSearchKey(new SearchKeyEntity(0, key));
            saveSearchKey(key);
        }
    }
}
