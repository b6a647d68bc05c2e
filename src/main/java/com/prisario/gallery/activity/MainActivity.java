/*
 * Hosts the four main pages (photos, albums, memories, tools) in a view pager tied to a bottom
 * navigation bar. Back presses, menu clicks, activity results and the preview data queries all go
 * to whichever page is current. PageChangeListener keeps currentIndex and currentPage in step
 * through the static accessors and saves the index to AppSettings, so the next launch opens the
 * same tab. When a page enters selection mode, its trailing view replaces the navigation in the
 * flipper and paging is locked.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.lifecycle.Lifecycle;

import app.album.AdHelper;
import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.adapter.ItemListPagerAdapter;
import app.gallery.page.AlbumListPage;
import app.gallery.page.PhotoPage;
import app.gallery.page.StoryHeaderPage;
import app.gallery.page.ToolsPage;
import app.resources.StringIds;

import app.gallery.page.BaseContentPage;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.navigationbar.NavigationLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.lb.library.AppLifecycle;

import java.util.ArrayList;
import java.util.List;

import np.dcc.protect.EntryPoint;

import menu.MenuItem;
import menu.MenuPopup;
import menu.TaskManager;

/**
 * The main screen: its pages in a MyViewPager with the bottom navigation. The static helpers below
 * give PageChangeListener, in the same package, access to the private page state.
 */
public class MainActivity extends BasePreviewActivity implements TaskManager.TaskListener {
    /**
     * Same order as the tabs added in setupNavigation, so index i of one matches index i of the
     * other.
     */
    private List pages;
    private BaseContentPage currentPage;
    private int currentIndex;
    private ViewGroup container;
    private MyViewPager viewPager;
    private NavigationLayout navigationLayout;
    private boolean selectionMode;
    private ViewFlipper flipper;
    private int itemCount;

    static {
        EntryPoint.stub(21);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        container = findViewById(R.id.content_layout);
        viewPager = findViewById(R.id.main_view_pager);
        flipper = findViewById(R.id.main_flipper);
        navigationLayout = findViewById(R.id.main_navigation);
        pages = new ArrayList();
        pages.add(new PhotoPage(this));
        pages.add(new AlbumListPage(this));
        pages.add(new StoryHeaderPage(this));
        pages.add(new ToolsPage(this));
        // An offscreen limit equal to the page count keeps every page alive while swiping between
        // them.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new ItemListPagerAdapter(pages, null));
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        setupNavigation();
        // A saved index outside 0 to 3 falls back to the photos page; for example, -1 or 4 gives
        // 0.
        int index = AppSettings.getInstance().getLastIndex();
        currentIndex = index >= 0 && index < pages.size() ? index : 0;
        currentPage = (BaseContentPage) pages.get(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);
        navigationLayout.setSelectedIndex(currentIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * One tab in the bottom navigation per page; a tab selects its page.
     */
    private void setupNavigation() {
        navigationLayout.addItem(R.drawable.category_icon1, getString(R.string.tab_photos));
        navigationLayout.addItem(R.drawable.default_group_icon, getString(R.string.tab_albums));
        navigationLayout.addItem(R.drawable.category_icon9, getString(R.string.tab_memories));
        navigationLayout.addItem(R.drawable.ic_tool_collage, getString(R.string.tab_tools));
        navigationLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        return super.parseIntent(bundle);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return super.loadInBackground(arg);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        super.onDataLoaded(arg, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, move or group operation that finished leaves the page's selection mode.
        if (resultCode == RESULT_OK && currentPage != null) {
            // Code 8 is the request code GroupOperationActivity.startForResult uses.
            switch (requestCode) {
                case 3:
                case 6:
                case 7:
                case 8:
                    currentPage.onBackKey();
                    break;
            }
        }
    }

    /**
     * A shortcut to the selected album was pinned to the launcher: the page leaves its edit mode.
     */
    public void onShortcutCreated() {
        if (currentPage != null) {
            currentPage.onBackKey();
        }
    }

    @Override
    public boolean allowsBackground() {
        return true;
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * The number of items the photo page shows; the page shows it in its own header.
     */
    public void updateCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    protected boolean shouldRegisterCallbacks() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentPage != null) {
            currentPage.reload();
        }
    }

    public boolean isForeground() {
        // True only in RESUMED; a started but paused activity does not count.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Selection (or edit) mode of the current page: the bottom navigation gives way to the page's
     * selection bar, and swiping between pages stops.
     */
    public void setSelectionMode(boolean checked) {
        // The container is emptied first so repeated calls do not stack bars. A trailing view is
        // taken out of any earlier parent, since a view can have only one, and shown as flipper
        // child 1. With no bar, child 0 is shown.
        selectionMode = checked;
        viewPager.setSwipeEnabled(!checked);
        ViewGroup selectContainer = findViewById(R.id.main_select_container);
        selectContainer.removeAllViews();
        View bar = checked && currentPage != null ? currentPage.getTrailingView() : null;
        if (bar != null) {
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            selectContainer.addView(bar);
        }
        flipper.setDisplayedChild(bar != null ? 1 : 0);
    }

    public void setEditMode(boolean editing) {
        // Edit mode shares the bar and swipe handling of selection mode.
        setSelectionMode(editing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.showMainAdIfPending(this);
        // viewPager is null only until initViews has run; otherwise the remembered index is
        // applied again without animation.
        if (viewPager != null) {
            refreshCurrentPage(this);
        }
    }

    public void openMainPopup(View anchor) {
        new MenuPopup(this, this).show(anchor);
    }

    @Override
    public void onBackPressed() {
        // The preview layer gets the back key first, then the current page. Only when neither
        // consumes it does the exit interstitial run, and its callback resets the shared state and
        // finishes.
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        if (currentPage != null && currentPage.onBackKey()) {
            return;
        }
        AdHelper.showExitInterstitial(this, () -> {
            resetState();
            finish();
        });
    }

    @Override
    public void onMenuItemClick(MenuItem item, View view) {
        // Settings and remove-ads items are handled here whatever page is current; any other item
        // goes to the page.
        if (item.getId() == StringIds.settings || item.getId() == StringIds.menu_common) {
            SettingActivity.start(this);
        } else if (item.getId() == StringIds.remove_ads || item.getId() == StringIds.menu_purchase) {
            RemoveAdsActivity.startRemoveAds(this);
        } else if (currentPage != null) {
            currentPage.onMenuItemClick(item, view);
        }
    }

    @Override
    public View getContentView() {
        return currentPage != null ? currentPage.getCurrentView() : null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onDestroy() {
        // Every page is detached, not only the current one, since the offscreen limit keeps them
        // all alive.
        if (pages != null) {
            for (Object page : pages) {
                ((BaseContentPage) page).detach();
            }
        }
        resetState();
        super.onDestroy();
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        if (currentPage != null) {
            displayMode = currentPage.scrollToEntity(entity);
        }
    }

    @Override
    public List getImageList() {
        return currentPage != null ? currentPage.getTopItems() : null;
    }

    @Override
    public List getAlbumList() {
        return currentPage != null ? currentPage.getBottomItems() : null;
    }

    @Override
    public List getCheckedItems() {
        return currentPage != null ? currentPage.getSelectedItems() : null;
    }

    @Override
    public List getSelectedGroups() {
        return currentPage != null ? currentPage.getAllItems() : null;
    }

    @Override
    public List getMenuItems() {
        return currentPage != null ? currentPage.getMenuItems() : null;
    }

    @Override
    public List getSelectedEntities() {
        return currentPage != null ? currentPage.getPageItems() : null;
    }

    @Override
    public List getPendingImages() {
        return currentPage != null ? currentPage.getActionItems() : null;
    }

    /**
     * These accessors let PageChangeListener, in the same package, read and write the private page
     * state.
     */
    static void setCurrentIndex(MainActivity activity, int index) {
        activity.currentIndex = index;
    }

    static int getCurrentIndex(MainActivity activity) {
        return activity.currentIndex;
    }

    static List getPages(MainActivity activity) {
        return activity.pages;
    }

    static BaseContentPage getCurrentPage(MainActivity activity) {
        return activity.currentPage;
    }

    static void setCurrentPage(MainActivity activity, BaseContentPage basePage) {
        activity.currentPage = basePage;
    }

    /**
     * Clears AppConfig.needsReset and releases AppLifecycle; both the exit path from back and
     * onDestroy call it, so it can run twice.
     */
    public static void resetState() {
        AppConfig.needsReset = false;
        AppLifecycle.getInstance().release();
    }

    public static void refreshCurrentPage(MainActivity activity) {
        activity.viewPager.setCurrentItem(activity.currentIndex, false);
    }
}
