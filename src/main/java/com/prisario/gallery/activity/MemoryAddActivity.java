/*
 * Picks images to add to a Story. A MemoryGridPage and a StoryPreviewPage share one ImageSelection
 * in selection mode and sit in a pager that cannot be swiped, switched through the tab indicator.
 * The selection listener keeps the title and confirm button in step with the count and refreshes
 * the other page. Confirm copies the selection and saves it to the story's group on a background
 * thread. It then posts a StoriesChangedEvent for custom groups or an IntRange for the others, and
 * finishes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.adapter.ItemListPagerAdapter;

import app.album.AlbumHelper;
import app.album.ImageSelection;

import binding.IndicatorBinder;

import app.gallery.db.DataManager;

import app.model.IntRange;
import app.model.MainThreadEventBus;
import event.StoriesChangedEvent;

import app.gallery.page.BasePage;
import app.gallery.page.MemoryGridPage;
import app.gallery.page.StoryPreviewPage;

import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import story.StoryConstants;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import navigator.TabNavigator;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import executor.AppExecutors;

public class MemoryAddActivity extends BasePreviewActivity implements View.OnClickListener, ImageSelection.SelectionListener {
    private Story story;
    private TextView titleText;
    private ImageView confirmButton;
    private ImageSelection selectionManager;
    private List fragments;
    private StoryPreviewPage mediaPage;
    private MagicIndicator indicator;
    private MyViewPager viewPager;
    private ItemListPagerAdapter pagerAdapter;
    private MemoryGridPage albumPage;
    /**
     * Set on the first confirm tap so further taps start no second save; it is not cleared
     * afterwards, since the screen finishes once the save is done.
     */
    private boolean submitting = false;

    /**
     * These accessors serve TabAdapter, which shares this package.
     */
    static MyViewPager getViewPager(MemoryAddActivity activity) {
        return activity.viewPager;
    }

    static ItemListPagerAdapter getPagerAdapter(MemoryAddActivity activity) {
        return activity.pagerAdapter;
    }

    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, MemoryAddActivity.class);
        intent.putExtra("group_entity", story);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // The story arrives under the group_entity key.
        story = getIntent().getParcelableExtra("group_entity");
        findViewById(ResourceIds.memory_back).setOnClickListener(this);
        confirmButton =  findViewById(ResourceIds.memory_confirm);
        confirmButton.setOnClickListener(this);
        titleText =  findViewById(ResourceIds.memory_title);
        indicator =  findViewById(ResourceIds.memory_indicator);
        viewPager =  findViewById(ResourceIds.memory_pager);
        // With swiping off, pages change only through the tab titles, whose click listener sets
        // the pager item.
        viewPager.setSwipeEnabled(false);
        // Set before the pages exist, so it shows the add prompt with the confirm button hidden.
        updateTitle(0);
        setupPages();
        setupIndicator();
        submitting = false;
    }

    private void setupPages() {
        selectionManager = new ImageSelection();
        selectionManager.setSelectionMode(true);
        selectionManager.setListener(this);
        albumPage = new MemoryGridPage(this, selectionManager, story);
        mediaPage = new StoryPreviewPage(this, selectionManager, story);
        // Index 0 is the grid page and index 1 the preview page; getContentView, onCountChanged,
        // onBackPressed and onImageSelected all rely on this order.
        fragments = new ArrayList(2);
        fragments.add(albumPage);
        fragments.add(mediaPage);
        List titles = new ArrayList(2);
        titles.add(getString(StringIds.tab_photos));
        titles.add(getString(StringIds.tab_albums));
        pagerAdapter = new ItemListPagerAdapter(fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (selectionManager != null && selectionManager.getSelectedItems() != null) {
                    MemoryAddActivity.this.onCountChanged(selectionManager.getSelectedItems().size());
                }
            }
        });
    }

    private void setupIndicator() {
        indicator.setBackground(createIndicatorBackground());
        TabNavigator navigator = new TabNavigator(this);
        navigator.setFitMode(true);
        navigator.setAdapter(new TabAdapter(this));
        indicator.setNavigator(navigator);
        IndicatorBinder.bind(indicator, viewPager);
    }

    private Drawable createIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // A rounded background with a 26 dp corner radius, using one fill color for light themes
        // and another for dark.
        int radius = DensityUtil.dp2px(this, 26);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        if (theme.isLightMode()) {
            background.setColor(0x80EFEFEF);
        } else {
            background.setColor(0x1AFFFFFF);
        }
        return background;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_memory_add;
    }

    @Override
    public View getContentView() {
        if (viewPager.getCurrentItem() == 0) {
            return albumPage.getCurrentView();
        }
        return mediaPage.getCurrentView();
    }

    @Override
    public void onCountChanged(int countSelected) {
        updateTitle(countSelected);
        // Another page is refreshed only while the preview page is in its detail view: on tab 1
        // the grid is refreshed, and on tab 0 the preview page.
        if (mediaPage.isInDetail() && viewPager.getCurrentItem() == 1) {
            albumPage.refreshAdapter();
        } else if (mediaPage.isInDetail() && viewPager.getCurrentItem() == 0) {
            mediaPage.refreshAdapter();
        }
    }

    @Override
    public void onModeChanged(boolean inSelectionMode) {
    }

    @Override
    public void onSelectionCleared() {
        albumPage.refreshAdapter();
        mediaPage.refreshAdapter();
    }

    public void addEntity(GroupEntity entity) {
        mediaPage.openGroup(entity);
    }

    public void removeEntity(GroupEntity entity) {
        mediaPage.pushGroup(entity);
    }

    public void updateTitle(int selectCount) {
        if (selectCount == 0) {
            confirmButton.setVisibility(View.GONE);
            titleText.setText(StringIds.add_to_memory);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            titleText.setText(getString(StringIds.selected_count, selectCount));
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.onBackKey()) {
            return;
        }
        // On tab 1, the preview page's isCacheable result decides whether back stops here.
        if (viewPager.getCurrentItem() == 1 && mediaPage != null && mediaPage.isCacheable()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.memory_back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.memory_confirm) {
            if (submitting) {
                return;
            }
            submitting = true;
            // The selection is copied on the main thread before the background task runs, so later
            // changes to the selection do not reach the save.
            List list = new ArrayList(selectionManager.getSelectedItems());
            AppExecutors.getBackgroundExecutor().execute(() -> {
                int groupId = story.getGroupId();
                DataManager.getInstance().saveImagesToGroup(list, groupId);
                // Group ids from StoryConstants.FIRST_CUSTOM_GROUP_ID upward post a
                // StoriesChangedEvent; lower ids post an IntRange of the group id and the story's
                // position from AlbumHelper.
                if (groupId >= StoryConstants.FIRST_CUSTOM_GROUP_ID) {
                    MainThreadEventBus.getInstance().post(StoriesChangedEvent.create());
                } else {
                    int position = AlbumHelper.getStoryPosition(story);
                    MainThreadEventBus.getInstance().post(IntRange.of(groupId, position));
                }
                runOnUiThread(this::finish);
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (fragments != null) {
            // Both pages are detached, whichever one is shown.
            for (Object fragment : fragments) {
                ((BasePage) fragment).detach();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onImageSelected(ImageEntity entity) {
        // The page is chosen by tab index, matching the order set in setupPages.
        if (viewPager.getCurrentItem() == 0) {
            displayMode = albumPage.scrollToEntity(entity);
        } else {
            displayMode = mediaPage.scrollToEntity(entity);
        }
    }
}
