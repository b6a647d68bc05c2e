/*
 * Shows a grid of albums where the user picks a target for moving or copying a selection of
 * images. The caller hands the selection over through DataHolder, and the activity reads it back
 * in parseIntent. Each load fills the grid from loadInBackground and onDataLoaded: the root lists
 * albums, and an entered group lists its children. Two stacks work together: groupStack holds the
 * groups that were entered, and directoryStack holds the scroll state for each level. Search
 * filters a separate list of groups that is built once. Picking a group, or creating a new one,
 * passes the selection to ImageOperations, and onResult closes the screen.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.MoveAlbumAdapter;

import app.album.AlbumHelper;
import app.album.ToolSettings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;

import util.DataHolder;
import util.DensityUtil;
import util.KeyboardUtils;

import app.gallery.db.DataManager;

import app.dialog.CreateFolderDialog;
import app.dialog.SortOptionDialog;

import executor.AppExecutors;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;
import app.gallery.ImageMoveTask;
import app.gallery.ImageOperations;
import app.gallery.ImageUriHelper;
import app.gallery.PrivacyState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.FolderActionListener;

import permission.StoragePermission;

import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import skin.ThemeColors;

import ui.theme.ThemeManager;

/**
 * Implements ImageOperations.ResultCallback so that both copy and move operations report back
 * through onResult.
 */
public class MoveToAlbumActivity extends BaseImageActivity implements ImageOperations.ResultCallback {

    /**
     * Read from the "is_copy" extra in parseIntent. It picks the toolbar title and chooses between
     * copyToGroup and moveToGroup.
     */
    private boolean isCopy;
    private MoveAlbumAdapter adapter; // 文件夹列表适配器
    private final List displayedGroups = new ArrayList(); // 显示的文件夹列表
    private final List searchableGroups = new CopyOnWriteArrayList(); // 可搜索的文件夹列表
    /**
     * The top is the group whose children are shown. It is empty at the root, and loadInBackground
     * and onBackPressed both depend on that.
     */
    private final Deque groupStack = new ArrayDeque(); // 文件夹栈
    private List selectedItems = new ArrayList(); // 选中的项目
    private GridLayoutManager layoutManager; // 布局管理器
    private GroupDirectory currentDirectory; // 当前目录
    private ViewFlipper searchFlipper; // 搜索切换器
    private SpannableEditText searchEditText; // 搜索框
    private ImageView searchButton; // 搜索按钮
    /**
     * Set by enterGroup just before it clears the search text, so the text watcher skips restoring
     * the old level's list while a new load is on its way.
     */
    private boolean searchPending;
    protected LottieAnimationView loadingView; // 加载动画视图
    /**
     * Holds the root entry plus one entry per entered group, kept in step with groupStack by
     * pushDirectory and popDirectory.
     */
    private final ArrayList directoryStack = new ArrayList(); // 目录栈
    /**
     * Set in onDataLoaded from the selection and passed to isRestrictedPath when a target is
     * chosen.
     */
    private boolean hasUnmovableItems;
    /**
     * -1 means not yet computed and 0 means nothing is excluded. Any other value is a bucket
     * hidden from both the grid and search results.
     */
    private int excludedBucketId; // 排除的文件夹ID

    public MoveToAlbumActivity() {
        this.searchPending = false;
        this.excludedBucketId = -1;
    }

    // 监听搜索编辑事件
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override // android.widget.TextView.OnEditorActionListener
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Any editor action only closes the keyboard, because filtering already happens on
            // every keystroke.
            KeyboardUtils.hideKeyboard(searchEditText, MoveToAlbumActivity.this);
            return true;
        }
    };

    // 监听搜索文本变化
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable s) {
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A group matches when any search key occurs in its bucket name, ignoring case. For
            // example, key "cam" matches "Camera". The break adds a matching group only once,
            // however many keys it matches.
            if (s.length() > 0) {
                // Filters searchableGroups, which spans albums from every level, not just
                // displayedGroups.
                List filterList = new ArrayList();
                List<SearchKeyEntity> searchKeys = searchEditText.getSearchKeys();
                Iterator it = searchableGroups.iterator();
                while (it.hasNext()) {
                    GroupEntity group = (GroupEntity) it.next();
                    for (SearchKeyEntity searchKey : searchKeys) {
                        if ((excludedBucketId == 0 || group.getBucketId() != excludedBucketId) && group.getBucketName().toLowerCase().contains(searchKey.getKeyword().toLowerCase())) {
                            filterList.add(group);
                            break;
                        }
                    }
                }
                adapter.setData(filterList);
                return;
            }
            // Empty text after a normal clear shows the current level again. After a clear started
            // by enterGroup, the flag is consumed instead and the coming load fills the grid.
            if (searchPending) {
                searchPending = false;
            } else {
                adapter.setData(displayedGroups);
            }
        }
    };

    // 所有选中项位于同一文件夹时返回该文件夹ID，否则返回0
    private int getSelectedBucketId() {
        // A single item returns its bucket unchanged, and loadInBackground maps the alias bucket
        // to the primary one afterwards.
        if (this.selectedItems != null && this.selectedItems.size() == 1) {
            return ((ImageEntity) this.selectedItems.get(0)).getAlbumBucketId();
        }
        if (this.selectedItems != null && !this.selectedItems.isEmpty()) {
            // The alias bucket counts as the primary bucket, so a selection split between those
            // two still counts as one folder. Items in buckets 5 and 7 give 0.
            int bucketId = ((ImageEntity) this.selectedItems.get(0)).getAlbumBucketId();
            if (bucketId == DataManager.aliasBucketId) {
                bucketId = DataManager.primaryBucketId;
            }
            Iterator it = this.selectedItems.iterator();
            while (it.hasNext()) {
                int itemBucketId = ((ImageEntity) it.next()).getAlbumBucketId();
                if (itemBucketId == DataManager.aliasBucketId) {
                    itemBucketId = DataManager.primaryBucketId;
                }
                if (bucketId != itemBucketId) {
                    return 0;
                }
            }
            return bucketId;
        }
        return 0;
    }

    /**
     * Clearing the text runs the text watcher, which restores the unfiltered list unless
     * searchPending is set.
     */
    private void resetSearch() {
        searchEditText.setText("");
        searchFlipper.setDisplayedChild(0);
        KeyboardUtils.hideKeyboard(this.searchEditText, this);
        this.searchButton.setImageResource(DrawableIds.searchIcon);
        invalidateOptionsMenu();
    }

    /**
     * The selection goes through DataHolder under "move_or_copy_list", not through the intent.
     * parseIntent reads it back, and the result comes back under request code 8.
     */
    public static void launch(BaseActivity baseActivity, List list, boolean isCopy) {
        Intent intent = new Intent(baseActivity, MoveToAlbumActivity.class);
        intent.putExtra("is_copy", isCopy);
        DataHolder.put("move_or_copy_list", list);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        // The search toolbar is inflated into the existing toolbar at full size. Its flipper shows
        // the title as child 0 and the search box as child 1.
        View toolbarContent = getLayoutInflater().inflate(LayoutIds.toolbarSearchLayout, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        toolbar.addView(toolbarContent, layoutParams);
        this.searchFlipper = toolbarContent.findViewById(ResourceIds.titleFlipper);
        ((TextView) toolbarContent.findViewById(ResourceIds.titleText)).setText(getString(this.isCopy ? StringIds.copyToTitle : StringIds.moveToTitle));
        this.searchEditText = toolbarContent.findViewById(ResourceIds.searchEdit);
        this.searchEditText.setOnEditorActionListener(editorActionListener);
        this.searchEditText.addTextChangedListener(textWatcher);
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getTheme();
        // A light theme gets one hint color, and any other theme gets the other.
        this.searchEditText.setHintTextColor(themeColors.isLightTheme() ? -3355444 : -855638017);
        this.searchEditText.setTextColor(themeColors.getTextColor());
        this.searchEditText.setHint(StringIds.searchHint);
        final MoveToAlbumActivity activity = this;
        this.searchButton = findViewById(ResourceIds.searchButton);
        // The same button toggles search: with the search box showing it clears and closes,
        // otherwise it opens the box with focus, keyboard and a close icon.
        this.searchButton.setOnClickListener(v -> {
            if (activity.searchFlipper.getDisplayedChild() == 1) {
                activity.searchEditText.setText("");
                activity.searchFlipper.setDisplayedChild(0);
                KeyboardUtils.hideKeyboard(activity.searchEditText, activity);
                activity.searchButton.setImageResource(DrawableIds.searchIcon);
                return;
            }
            activity.searchFlipper.setDisplayedChild(1);
            activity.searchEditText.requestFocus();
            KeyboardUtils.showKeyboard(activity.searchEditText, activity);
            activity.searchButton.setImageResource(DrawableIds.closeIcon);
        });
        this.loadingView = this.rootView.findViewById(ResourceIds.loadingView);
        // The animation stays until onDataLoaded hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.playAnimation();
        GalleryRecyclerView recyclerView = view.findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 4.0f)));
        // The span count comes from the shared default grid mode in ToolSettings.
        this.layoutManager = new GridLayoutManager(this, ToolSettings.getInstance().getDefaultMode());
        recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new MoveAlbumAdapter(this);
        recyclerView.setAdapter(this.adapter);
        // The root level starts at position 0 with offset 0. It is the first entry of
        // directoryStack, before any group is entered.
        this.currentDirectory = new GroupDirectory(null);
        this.currentDirectory.setPosition(0);
        this.currentDirectory.setOffset(0);
        this.directoryStack.add(this.currentDirectory);
        startLoad();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityMoveToAlbum;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        this.isCopy = getIntent().getBooleanExtra("is_copy", false);
        // When nothing was stored, the screen ends at once and returns true without calling the
        // parent's parseIntent.
        this.selectedItems = (List) DataHolder.get("move_or_copy_list", true);
        if (this.selectedItems == null) {
            AndroidUtil.end(this);
            return true;
        }
        return super.parseIntent(bundle);
    }

    public void moveOrCopyTo(GroupEntity group) {
        // Taps are ignored while privacy mode is active, while a move task is marked running, or
        // during a rapid repeat click.
        if (PrivacyState.isActive() || ImageMoveTask.running || SortOptionDialog.isRapidClick()) {
            return;
        }
        if (ImageUriHelper.isRestrictedPath(this, group.getAlbumPath(), this.hasUnmovableItems)) {
            // On Android R and later a restricted target asks for all-files access with request
            // code 2003, and onActivityResult handles the answer. On older versions a restricted
            // target does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                StoragePermission.requestAllFilesAccess(this, 2003);
            }
        } else if (this.isCopy) {
            // "is_copy" (the copy-to title) copies; the move entries pass false and move.
            ImageOperations.copyToGroup(this, this.selectedItems, group, this);
        } else {
            ImageOperations.moveToGroup(this, this.selectedItems, group, this);
        }
    }

    @Override
    public void onResult(boolean success) {
        // The success flag is not checked. The caller gets RESULT_OK for request code 8 either
        // way.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        List groups;
        // An empty groupStack means the root album list, otherwise the children of the group on
        // top.
        if (this.groupStack.isEmpty()) {
            groups = AlbumHelper.loadAlbums(this, AppConfig.queryOptions);
        } else {
            groups = AlbumHelper.getAlbumDetailImages(this, (GroupEntity) this.groupStack.peek(), AppConfig.queryOptions);
        }
        // -1 means not yet computed, so this block runs only on the first load. Deeper levels,
        // and the root again after back, reuse the same excludedBucketId.
        if (this.excludedBucketId == -1) {
            this.excludedBucketId = getSelectedBucketId();
            if (this.excludedBucketId != 0) {
                if (this.excludedBucketId == DataManager.aliasBucketId) {
                    this.excludedBucketId = DataManager.primaryBucketId;
                }
            }
        }
        // Removes the selection's own folder, so the user cannot move items to where they already
        // are.
        if (this.excludedBucketId != 0) {
            CollectionUtils.removeIf(groups, entity -> excludedBucketId == ((GroupEntity) entity).getBucketId());
        }
        // Albums with ids 2, 6 and 3 never show as targets. The same filter is applied to the
        // search list below.
        CollectionUtils.removeIf(groups, entity -> ((GroupEntity) entity).getAlbumId() == 2 || ((GroupEntity) entity).getAlbumId() == 6 || ((GroupEntity) entity).getAlbumId() == 3);
        EntityTextHelper.prepare();
        // The search list is built only once, on the first load. It combines the default albums
        // with the shared AlbumHelper.albums list.
        if (this.searchableGroups.isEmpty()) {
            List<GroupEntity> albumsWithDefaults = AlbumHelper.getAlbumsWithDefaults(this, AppConfig.queryOptions);
            CollectionUtils.removeIf(albumsWithDefaults, entity -> ((GroupEntity) entity).getAlbumId() == 2 || ((GroupEntity) entity).getAlbumId() == 6 || ((GroupEntity) entity).getAlbumId() == 3);
            // The shared album list is filled from DataManager when empty. Cover albums are filled
            // when the first album has none yet.
            if (AlbumHelper.albums == null || AlbumHelper.albums.isEmpty()) {
                AlbumHelper.albums = DataManager.getInstance().getAllGroups();
            }
            if (!AlbumHelper.albums.isEmpty()) {
                GroupEntity firstAlbum = (GroupEntity) AlbumHelper.albums.get(0);
                if (firstAlbum.getCoverAlbumList().isEmpty()) {
                    AlbumHelper.getInstance().fillCoverAlbums(AlbumHelper.albums, new HashSet(albumsWithDefaults), AppConfig.queryOptions);
                }
            }
            albumsWithDefaults.addAll(AlbumHelper.albums);
            this.searchableGroups.addAll(albumsWithDefaults);
        }
        return groups;
    }

    public void showCreateAlbumDialog() {

        if (!PrivacyState.isActive()) {
            // The listener holds this activity so that a confirmed name can start the copy or move
            // right away.
            CreateFolderDialog dialog = new CreateFolderDialog(this, new NewAlbumDialogListener(this));

            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public void enterGroup(GroupEntity group) {
        if (PrivacyState.isActive()) {
            return;
        }
        // pushDirectory runs before the search is cleared and before groupStack changes. That way
        // it records the scroll position of the list still on screen as the parent level's state.
        if (!group.equals((GroupEntity) groupStack.peek())) {
            pushDirectory(group);
        }
        // searchPending must be set before resetSearch, because clearing the text triggers the
        // watcher at once.
        if (!TextUtils.isEmpty(this.searchEditText.getText())) {
            searchPending = true;
            resetSearch();
        }
        // Tapping the group that is already on top does not push it twice, but it still reloads.
        if (!group.equals((GroupEntity) groupStack.peek())) {
            groupStack.push(group);
        }
        startLoad();
    }

    public void popDirectory() {
        // Drops the current level's entry, so the parent's entry, with its saved scroll, becomes
        // current again.
        if (!this.directoryStack.isEmpty()) {
            this.directoryStack.remove(this.directoryStack.size() - 1);
        }
        if (!this.directoryStack.isEmpty()) {
            this.currentDirectory = (GroupDirectory) this.directoryStack.get(this.directoryStack.size() - 1);
            return;
        }
        // If the stack ran empty, a fresh root entry at position 0 keeps directoryStack from ever
        // being empty.
        this.currentDirectory = new GroupDirectory(null);
        this.currentDirectory.setPosition(0);
        this.currentDirectory.setOffset(0);
        this.directoryStack.add(this.currentDirectory);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List groups = (List) result;
        // displayedGroups keeps the unfiltered list, which the text watcher restores when the
        // search is cleared.
        this.displayedGroups.clear();
        this.displayedGroups.addAll(groups);
        this.loadingView.pauseAnimation();
        this.loadingView.setVisibility(View.GONE);
        this.hasUnmovableItems = AlbumHelper.hasNoVideos(this.selectedItems);
        this.adapter.setData(groups);
        // Scroll is restored only once per saved position, for example when returning to a parent
        // level that pushDirectory recorded.
        if (this.currentDirectory != null && this.currentDirectory.hasSavedPosition()) {
            this.layoutManager.scrollToPositionWithOffset(this.currentDirectory.getPosition(), this.currentDirectory.getOffset());
            this.currentDirectory.clearSavedPosition();
        }
    }

    public void pushDirectory(GroupEntity group) {
        GroupDirectory directory = new GroupDirectory(group);
        // The first attached child gives the adapter position and the top pixel offset to save.
        // With no child, the saved position is 0 and the offset 0.
        View firstChild = this.layoutManager.getChildAt(0);
        if (firstChild != null) {
            this.currentDirectory.setPosition(this.layoutManager.getPosition(firstChild));
            this.currentDirectory.setOffset(firstChild.getTop());
        } else {
            this.currentDirectory.setPosition(0);
            this.currentDirectory.setOffset(0);
        }
        // The saved values go onto the parent entry. The new entry for the group becomes current.
        this.directoryStack.add(directory);
        this.currentDirectory = directory;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When access is granted the grid is only redrawn. The user still has to pick the target
        // again.
        if (requestCode == 2003 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && StoragePermission.hasAllFilesAccess() && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, then climbs one group level and reloads, and only at
        // the root leaves the screen.
        if (this.searchFlipper.getDisplayedChild() == 1) {
            resetSearch();
        } else if (!this.groupStack.isEmpty()) {
            this.groupStack.pop();
            popDirectory();
            startLoad();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // These static flags are shared with ImageMoveTask. Clearing running lets a later
        // moveOrCopyTo pass its guard.
        ImageMoveTask.cancelled = true;
        ImageMoveTask.running = false;
        super.onDestroy();
    }

    static class NewAlbumDialogListener implements FolderActionListener {

        final MoveToAlbumActivity activity;

        NewAlbumDialogListener(final MoveToAlbumActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void setupInput(final EditText editText) {
            // The default folder name is computed off the UI thread, then set on the UI thread.
            // Select-all on focus lets typing replace it.
            AppExecutors.background().execute(() -> {
                final String uniqueName = EntityTextHelper.getDefaultFolderName(activity);
                activity.runOnUiThread(() -> {
                    editText.setText(uniqueName);
                    editText.setSelectAllOnFocus(true);
                    KeyboardUtils.showKeyboard(editText, activity);
                });
            });
        }

        @Override
        public void onConfirm(final Dialog dialog, final String path) {
            dialog.dismiss();
            final GroupEntity entity = new GroupEntity();
            entity.setAlbumPath(path);
            // The bucket id is the hash of the lower-cased path, so paths that differ only in
            // letter case get the same id.
            entity.setBucketId(path.toLowerCase().hashCode());
            entity.setBucketName(EntityTextHelper.getFolderName(path));
            // A new album created inside an entered group takes that group as its parent. At the
            // root, peek gives null and no parent is set.
            final GroupEntity parentGroup = (GroupEntity) this.activity.groupStack.peek();
            if (parentGroup != null) {
                entity.setParentId(parentGroup.getGroupId());
            }
            // Same choice as moveOrCopyTo: copy when the screen was opened to copy.
            if (this.activity.isCopy) {
                ImageOperations.copyToGroup(this.activity, this.activity.selectedItems, entity, this.activity);
            } else {
                ImageOperations.moveToGroup(this.activity, this.activity.selectedItems, entity, this.activity);
            }
        }
    }
}
