/*
 * Shows every merged memory story in a grid, from which a story opens in a preview, and offers a
 * selection mode from the toolbar menu. initViews builds the toolbar title, selection bar, bottom
 * bar and grid, then calls reloadData. loadInBackground fetches the stories through
 * AlbumHelper.mergeStories, and onDataLoaded hands them to StoryAdapter. StoryAdapter keeps its
 * own copy of the list. Each StoryViewHolder binds one Story, reads the shared spacing field for
 * its tint and rounded cover, and starts MemoryPreviewActivity when tapped.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import app.model.EmptyHolderTenth;
import app.model.EmptyHolderTwelfth;
import app.model.IndexedEntity;
import app.model.IntRange;

import app.album.AdHelper;
import app.album.AlbumHelper;
import app.album.AlbumSelectionManager;
import app.gallery.PrivacyState;
import app.gallery.adapter.HeaderFooterAdapter;
import app.imageload.ImageLoader;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;

import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtils;

import skin.ThemeColors;
import ui.ViewTint;
import ui.theme.Theme;
import menu.MenuItem;
import menu.MenuPopup;
import menu.TaskManager;
import bus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of all memory stories. It reloads on any of the subscribed change events, and
 * onModeChanged switches the selection bar in and out.
 */
public class MemoryAllActivity extends BasePreviewActivity implements View.OnClickListener, AlbumSelectionManager.Listener, TaskManager.TaskListener {

    private GalleryRecyclerView recyclerView;
    private ImageView selectAllView;
    private TextView countText;
    private StoryAdapter adapter;
    /**
     * Child 1 is displayed while selecting and child 0 otherwise, as set in onModeChanged.
     */
    private ViewFlipper viewFlipper;
    private AutoRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * 16dp converted to pixels in initViews; each StoryViewHolder reads it through getItemSpacing.
     */
    private int spacing;

    /**
     * Columns are 1 in portrait (2 on large screens) and 2 in landscape (3 on large screens). Both
     * initViews and onConfigurationChanged derive the column count from here.
     */
    private int getSpanCount(boolean landscape) {
        // For example, a phone in landscape gets 2 columns, and a large-screen device in portrait
        // also gets 2.
        if (landscape) {
            if (ScreenUtils.isLargeScreen(this)) {
                return 3;
            }
            return 2;
        } else {
            if (ScreenUtils.isLargeScreen(this)) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Opening the activity is passed as a callback to AdHelper.showFeatureInterstitial, so when
     * the launch happens depends on that helper.
     */
    public static void start(BaseActivity baseActivity) {
        AdHelper.showFeatureInterstitial(baseActivity, () -> {
            AndroidUtil.start(baseActivity, MemoryAllActivity.class);
        });
    }

    /** Its event handlers below take the bus's news. */
    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activityMemoryAll;
    }

    @Override
    protected void initViews(View content, Bundle savedInstanceState) {
        // Every view is wired before the reloadData call at the end, so the adapter is already
        // attached when onDataLoaded hands it the results.
        super.initViews(content, savedInstanceState);
        // toolbar comes from the base class; when it is null no title or menu button is added.
        if (toolbar != null) {
            // Inflated with a null parent, so its layout parameters are supplied at addView
            // instead.
            View toolbarContent = getLayoutInflater().inflate(ResourceIdsGroupA.toolbarMenuTitle, null);
            // MATCH_PARENT width, so the title view spans the toolbar width.
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(toolbarContent, layoutParams);
            // A menuMore tap opens a MenuPopup in onClick.
            toolbarContent.findViewById(ResourceIds.menuMore).setOnClickListener(this);
            ((TextView) toolbarContent.findViewById(ResourceIds.toolbarTitle)).setText(StringIds.memoryAllTitle);
        }
        viewFlipper = content.findViewById(ResourceIds.viewFlipper);
        content.findViewById(ResourceIds.selectClose).setOnClickListener(this);
        selectAllView = content.findViewById(ResourceIds.selectAll);
        selectAllView.setOnClickListener(this);
        countText = content.findViewById(ResourceIds.selectCount);
        refreshLayout = findViewById(ResourceIds.refreshLayout);
        // Pull-to-refresh is turned off; the layout only receives setRefreshing(false) after each
        // load and setSelectMode when the mode changes.
        refreshLayout.setEnabled(false);
        recyclerView = findViewById(ResourceIds.recyclerView);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.setHasFixedSize(false);
        // Both gap sizes are converted from dp so the spacing scales with screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.0f), DensityUtil.dp2px(this, 24.0f)));
        // The initial column count uses the current orientation; onConfigurationChanged installs a
        // new manager later.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount(ScreenUtils.isLandscape(this))));
        emptyView = content.findViewById(ResourceIds.emptyView);
        adapter = new StoryAdapter();
        // Stable ids are off and setItems uses notifyDataSetChanged, so every visible item is
        // rebound after a load.
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // hideLayout belongs to the base class; of the bottom actions, only bottomSingle is left
        // visible.
        hideLayout = content.findViewById(ResourceIds.bottomBar);
        hideLayout.findViewById(ResourceIds.bottomAction).setOnClickListener(this);
        hideLayout.findViewById(ResourceIds.bottomSecond).setVisibility(View.GONE);
        hideLayout.findViewById(ResourceIds.bottomThird).setVisibility(View.GONE);
        hideLayout.findViewById(ResourceIds.bottomFourth).setVisibility(View.GONE);
        hideLayout.findViewById(ResourceIds.bottomSingle).setVisibility(View.VISIBLE);
        hideLayout.findViewById(ResourceIds.bottomSingle).setOnClickListener(this);
        this.spacing = DensityUtil.dp2px(this, 16.0f);
        reloadData();
    }


    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        list.add(MenuItem.create(StringIds.menuSelect));
        list.add(MenuItem.create(StringIds.menuSettings));
        return list;
    }

    @Override
    public void onSelectionChanged(int count) {
        countText.setText(getString(StringIds.selectedCountFormat, count));
        // For example, with 5 items and 5 selected the select-all view is marked selected; with 4
        // selected it is cleared.
        boolean isCheckAll = count == adapter.getItemCount();
        selectAllView.setSelected(isCheckAll);
        // The single-item action is only available while at most one story is selected
        if (count > 1) {
            hideLayout.findViewById(ResourceIds.bottomSingle).setEnabled(false);
            hideLayout.findViewById(ResourceIds.bottomSingle).setAlpha(0.3f);
        } else {
            hideLayout.findViewById(ResourceIds.bottomSingle).setEnabled(true);
            hideLayout.findViewById(ResourceIds.bottomSingle).setAlpha(1f);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        // Select enters selection mode and Settings opens SettingActivity; any other item is
        // ignored.
        if (menuItem.getTextId() == StringIds.menuSelect) {
            onModeChanged(true);
        } else if (menuItem.getTextId() != StringIds.menuRecycleBin && menuItem.getTextId() != StringIds.menuAppearance
                && menuItem.getTextId() == StringIds.menuSettings) {
            SettingActivity.start(this);
        }
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // The returned list becomes the data argument of onDataLoaded, which casts it to a List of
        // Story.
        return AlbumHelper.mergeStories();
    }

    @Override
    public void onModeChanged(boolean selecting) {
        refreshLayout.setSelectMode(selecting);
        if (selecting) {
            viewFlipper.setDisplayedChild(1);
            // Any running show or hide animation is cleared before the next one starts, so the two
            // never run together.
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
        // Both directions reset the count to zero, clear the select-all state and re-enable the
        // single action, so each selection session starts from a clean bar.
        countText.setText(getString(StringIds.selectedCountFormat, 0));
        selectAllView.setSelected(false);
        hideLayout.findViewById(ResourceIds.bottomSingle).setEnabled(true);
        hideLayout.findViewById(ResourceIds.bottomSingle).setAlpha(1f);
    }

    @Override
    protected void onDataLoaded(Object arg, Object data) {
        // Unchecked cast; loadInBackground returns a List of Story here.
        List<Story> items = (List<Story>) data;
        adapter.setItems(items);
        // The empty view is attached only here, after results arrive.
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The theme is cast to ThemeColors, and selectAllView can still be null if a theme is
        // applied before initViews.
        ThemeColors themeColor = (ThemeColors) theme;
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.createStateList(themeColor.getIconColor(), themeColor.getAccentColor()));
        }
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open preview consumes the back key first.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        // Reopen the launcher activity when this is the last activity in the task
        if (ActivityTracker.getInstance().getActivityCount() <= 1) {
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                MemoryAllActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored while PrivacyState.isBlocked returns true.
        if (PrivacyState.isBlocked()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.menuMore) {
            MenuPopup popupMenu = new MenuPopup(this, this);
            popupMenu.show(v);
        } else if (id == ResourceIds.selectClose) {
            onModeChanged(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation comes from newConfig here rather than ScreenUtils, and a fresh
        // GridLayoutManager is installed with the recomputed column count.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)));
    }

    @Subscribe
    public void onDataChange(IndexedEntity entity) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(IntRange range) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(EmptyHolderTwelfth notice) {
        reloadData();
    }

    @Subscribe
    public void onStoryChange(EmptyHolderTenth storyChangeEvent) {
        reloadData();
    }

    /**
     * Static accessor that StoryViewHolder uses to read spacing.
     */
    static int getItemSpacing(MemoryAllActivity activity) {
        return activity.spacing;
    }

    /**
     * Positions passed to bindData index straight into items, and getDataCount reports the size of
     * that list.
     */
    class StoryAdapter extends HeaderFooterAdapter {

        private final List items;

        private StoryAdapter() {
            this.items = new ArrayList();
        }

        @Override
        protected int getDataCount() {
            return this.items.size();
        }

        @Override
        public void bindData(HeaderFooterAdapter.HeaderViewHolder viewHolder, int position, List payloads) {
            // Only StoryViewHolder instances are bound; other holder types from the base adapter
            // are left untouched.
            if (viewHolder instanceof StoryViewHolder) {
                ((StoryViewHolder) viewHolder).bind((Story) items.get(position));
            }
        }

        @Override
        public HeaderFooterAdapter.HeaderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new MemoryAllActivity.StoryViewHolder(getLayoutInflater().inflate(ResourceIdsGroupA.itemMemoryStory, parent, false));
        }

        public void setItems(List list) {
            // Clearing first replaces the old contents instead of appending to them; addAll on a
            // null list throws.
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    class StoryViewHolder extends HeaderFooterAdapter.HeaderViewHolder implements View.OnClickListener {

        ImageView coverView;
        TextView bucketText;
        TextView timeText;
        Story story;

        public StoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ResourceIds.cover);
            bucketText = itemView.findViewById(ResourceIds.bucketName);
            timeText = itemView.findViewById(ResourceIds.storyTime);
            // The holder's tint is applied once at creation using the shared spacing value.
            ViewTint.apply(itemView, getItemSpacing(MemoryAllActivity.this));
            itemView.setOnClickListener(this);
        }

        public void bind(Story story) {
            this.story = story;
            // Spacing is also passed to the rounded cover load.
            ImageLoader.loadGroupRounded(MemoryAllActivity.this, story, getItemSpacing(MemoryAllActivity.this), coverView);
            bucketText.setText(this.story.getBucketName());
            timeText.setText(this.story.getStoryTime());
        }

        @Override
        public void onClick(View v) {
            // Opens the preview for the story bound last to this holder.
            MemoryPreviewActivity.start(MemoryAllActivity.this, this.story);
        }
    }

}
