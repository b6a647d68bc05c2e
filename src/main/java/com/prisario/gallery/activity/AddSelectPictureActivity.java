/*
 * Runs a picker that lets the user choose images to add to the album passed in the launch intent.
 * There are two pages, a flat picture page (GroupPage2) and an album page (GroupPage) that can
 * open one album's images, and both share a single ImageSelection. initViews must run first: it
 * builds the toolbar bar, then initData writes the title and creates the pages and pager adapter,
 * and only after that initIndicator binds the TitleAdapter tabs to the pager. Every selection
 * change returns through onCountChanged, which updates the title, the select-all and confirm
 * buttons, and the select-all state for whichever page is showing. Confirm hands the choice to
 * ImageOperations.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import skin.ThemeColors;

import app.album.ImageSelection;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;
import app.gallery.adapter.ItemListPagerAdapter;
import app.gallery.page.BasePage;
import app.gallery.page.GroupPage;
import app.gallery.page.GroupPage2;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import navigator.TabNavigator;

import binding.ViewPagerBinder;

import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.theme.Theme;
import ui.theme.ThemeManager;

public class AddSelectPictureActivity extends BasePreviewActivity
        implements ImageSelection.SelectionListener, View.OnClickListener {
    /**
     * Read from the key_target_album extra. Its bucket name fills the title whenever nothing is
     * chosen, and its album id picks the confirm path in onClick.
     */
    private GroupEntity targetAlbum;
    private MagicIndicator indicator;
    private MyViewPager viewPager;

    private ItemListPagerAdapter pagerAdapter;
    /**
     * Holds the two pages in tab order: pictures at index 0, albums at index 1. Every
     * getCurrentItem() == 1 check in this class relies on that order, and onDestroy detaches each
     * entry.
     */
    private List pageFragments;
    private GroupPage2 pictureFragment;
    private GroupPage albumFragment;

    private ImageView selectAllView;
    private ImageView confirmView;
    private TextView titleView;
    /**
     * One selection shared by both pages, so images chosen on either page are counted together.
     */
    private ImageSelection selectionManager;

    // Accessors used by TitleAdapter
    static MyViewPager getViewPager(AddSelectPictureActivity activity) {
        return activity.viewPager;
    }

    static ItemListPagerAdapter getPagerAdapter(AddSelectPictureActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Builds a pill with a 26dp corner radius that sits behind the tabs. It is opaque white in
     * light mode and white at alpha 0x1a otherwise.
     */
    private Drawable createIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        int radius = DensityUtil.dp2px(this, 26f);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        if (theme.isLightMode()) {
            gradientDrawable.setColor(0xffffffff);
        } else {
            gradientDrawable.setColor(0x1affffff);
        }
        return gradientDrawable;
    }

    private void initData() {
        // titleView is assigned in initViews only when a toolbar exists, and initViews calls this
        // method after that.
        targetAlbum = getIntent().getParcelableExtra("key_target_album");
        if (targetAlbum != null) {
            titleView.setText(getString(StringIds.add_to_album_title,
                    targetAlbum.getBucketName()));
        }
        int dataType = getIntent().getIntExtra("data_type", AppConfig.DEFAULT_DATA_TYPE);
        // The manager is created and its listener set before the pages are built, because both
        // pages receive this same instance.
        selectionManager = new ImageSelection();
        selectionManager.setSelectionMode(true);
        selectionManager.setListener(this);
        pictureFragment =
                new GroupPage2(this, selectionManager, targetAlbum, dataType);
        albumFragment = new GroupPage(this, selectionManager, targetAlbum, dataType);
        // Pages and titles are added in the same order, so position 0 maps to pictures and
        // position 1 maps to albums.
        pageFragments = new ArrayList(2);
        pageFragments.add(pictureFragment);
        pageFragments.add(albumFragment);
        List titles = new ArrayList(2);
        titles.add(getString(StringIds.pictures));
        titles.add(getString(StringIds.albums));
        pagerAdapter = new ItemListPagerAdapter(pageFragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The select-all state depends on which page is showing, so switching pages
                // recomputes it from the unchanged count. For example, 5 images chosen on pictures
                // are rechecked against the album page's images.
                if (selectionManager != null && selectionManager.getSelectedItems() != null) {
                    onCountChanged(selectionManager.getSelectedItems().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initIndicator() {
        // The tabs read their count and titles from pagerAdapter through TitleAdapter, so this
        // must run after initData.
        indicator.setBackground(createIndicatorBackground());
        TabNavigator commonNavigator = new TabNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new TitleAdapter(this));
        indicator.setNavigator(commonNavigator);
        ViewPagerBinder.bind(indicator, viewPager);
    }

    public static void start(BaseActivity baseActivity, GroupEntity albumEntity, int dataType) {
        Intent intent = new Intent(baseActivity, AddSelectPictureActivity.class);
        intent.putExtra("key_target_album", albumEntity);
        intent.putExtra("data_type", dataType);
        baseActivity.startActivity(intent);
    }

    private void setSelectAllState(boolean allSelected) {
        selectAllView.setSelected(allSelected);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_add_select_picture;
    }

    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        super.initViews(container, savedInstanceState);
        // Without a toolbar the select-all, confirm and title views stay null. Both buttons start
        // hidden until onCountChanged sees a count above zero.
        if (toolbar != null) {
            View selectBar = getLayoutInflater().inflate(LayoutIds.layout_select_title, null);
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(selectBar, layoutParams);
            selectAllView = selectBar.findViewById(ResourceIds.select_all);
            selectAllView.setOnClickListener(this);
            selectAllView.setVisibility(View.GONE);
            confirmView = selectBar.findViewById(ResourceIds.select_confirm);
            confirmView.setOnClickListener(this);
            confirmView.setVisibility(View.GONE);
            titleView = selectBar.findViewById(ResourceIds.select_title);
        }
        indicator = findViewById(ResourceIds.magic_indicator);
        viewPager = findViewById(ResourceIds.view_pager);
        // Pager scrolling is turned off here; pages change through the tab title clicks set in
        // TitleAdapter.
        viewPager.setScrollable(false);
        initData();
        initIndicator();
    }

    @Override
    public View getContentView() {
        // Uses the album page's view only on tab 1 with an album opened (isSelecting); in every
        // other case it uses the picture page's view.
        if (viewPager.getCurrentItem() == 1 && albumFragment.isSelecting()) {
            return albumFragment.getCurrentView();
        }
        return pictureFragment.getCurrentView();
    }

    @Override
    public void onCountChanged(int count) {
        // The buttons show only while at least one image is chosen. With a count of zero the title
        // falls back to the target album's name.
        selectAllView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        confirmView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            titleView.setText(getString(StringIds.add_to_album_title,
                    targetAlbum.getBucketName()));
        } else {
            titleView.setText(getString(StringIds.selected_count, count));
        }
        // There are three cases. On tab 1 with an album open, it compares against that album's
        // images. On tab 1 without one, it compares against the page images, and a null list
        // leaves select-all off. On tab 0, it compares against the picture page. In each case the
        // count check runs before isAllSelected; for example, 20 chosen out of 20 with all of them
        // selected turns select-all on.
        if (albumFragment.isSelecting() && viewPager.getCurrentItem() == 1) {
            setSelectAllState(count >= albumFragment.getImageCount()
                    && selectionManager.isAllSelected(albumFragment.getImages()));
            pictureFragment.clearSelection();
        } else if (viewPager.getCurrentItem() == 1) {
            setSelectAllState(albumFragment.getPageImages() != null &&
                    count >= albumFragment.getPageImages().size()
                    && selectionManager.isAllSelected(albumFragment.getPageImages()));
        } else {
            setSelectAllState(
                    count >= pictureFragment.getCount()
                            && selectionManager.isAllSelected(pictureFragment.getImages()));
            if (albumFragment.isSelecting()) {
                // A change made on the picture page is pushed to an opened album so its marks
                // match the shared selection.
                albumFragment.notifyDataChanged();
            }
        }
    }

    @Override
    public void onModeChanged(boolean selectMode) {
    }

    @Override
    public void onSelectionCleared() {
        pictureFragment.clearSelection();
        albumFragment.notifyDataChanged();
    }

    public void addToAlbum(GroupEntity albumEntity) {
        albumFragment.openGroup(albumEntity);
    }

    public void removeFromAlbum(GroupEntity albumEntity) {
        albumFragment.pushGroup(albumEntity);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The cast requires the theme to be a ThemeColors; any other Theme throws
        // ClassCastException.
        ThemeColors colors = (ThemeColors) theme;
        if (selectAllView != null) {
            ImageViewCompat.setImageTintList(selectAllView, ColorUtil.createSelectedTint(
                    colors.getIconColor(), colors.getSelectedIconColor()));
        }
    }

    @Override
    public void onBackPressed() {
        // The preview layout gets the back key first. On the album tab, while
        // albumFragment.isCacheable() is true, the key is swallowed and the activity stays open.
        if (previewLayout == null || !previewLayout.onBackKey()) {
            if (viewPager.getCurrentItem() == 1 && albumFragment != null && albumFragment.isCacheable()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.select_all) {
            // With an album open, this toggles only that album's images and then refreshes the
            // album page.
            if (albumFragment.isSelecting() && viewPager.getCurrentItem() == 1) {
                selectionManager.updateSelection(albumFragment.getImages(),
                        !selectionManager.isAllSelected(albumFragment.getImages()));
                albumFragment.notifyDataChanged();
            } else {
                // The album tab has nothing to select until getPageImages() returns a list.
                if (viewPager.getCurrentItem() == 1 && albumFragment.getPageImages() == null) {
                    return;
                }
                if (viewPager.getCurrentItem() == 1 &&
                        selectionManager.isAllSelected(albumFragment.getPageImages())) {
                    // clearSelection empties the whole shared selection, including images chosen
                    // on the other page. The else branch replaces the selection with the page's
                    // images.
                    selectionManager.clearSelection();
                } else if (viewPager.getCurrentItem() == 1 &&
                        !selectionManager.isAllSelected(albumFragment.getPageImages())) {
                    selectionManager.setSelectedItems(albumFragment.getPageImages());
                } else if (selectionManager.isAllSelected(pictureFragment.getImages())) {
                    selectionManager.clearSelection();
                } else {
                    selectionManager.setSelectedItems(pictureFragment.getImages());
                }
                pictureFragment.clearSelection();
            }
        } else if (view.getId() == ResourceIds.select_confirm) {
            // An empty selection only shows a tip. Album id 2 goes through addImages and closes
            // the screen; any other album goes through addImagesToAlbum and stays open.
            if (selectionManager.getSelectedItems().isEmpty()) {
                ToastUtils.showText(this, getString(
                        StringIds.select_none_tip));
            } else {
                if (targetAlbum.getAlbumId() == 2) {
                    ImageOperations.addImages(this, selectionManager.getSelectedItems(), true);
                    finish();
                } else {
                    ImageOperations.addImagesToAlbum(this, selectionManager.getSelectedItems(), targetAlbum);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each page is detached before the base class tears down the activity.
        if (pageFragments != null) {
            for (Iterator iterator = pageFragments.iterator(); iterator.hasNext(); ) {
                ((BasePage) iterator.next()).detach();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onImageSelected(ImageEntity imageEntity) {
        // The page that is showing scrolls to the image and returns the value kept in displayMode,
        // using the same page choice as getContentView.
        if (viewPager.getCurrentItem() == 1 && albumFragment.isSelecting()) {
            displayMode = albumFragment.scrollToEntity(imageEntity);
        } else {
            displayMode = pictureFragment.scrollToEntity(imageEntity);
        }
    }
}
