/*
 * Hosts a tabbed picker with a slide grid page and an image grid page, colours the tabs from the
 * current theme, and loads media through MediaLoader once storage access is granted. initViews
 * finds the tab strip and pager, then calls initPages and applies the theme. Permissions are
 * checked in initPages and re-checked in onPermissionResult and in onActivityResult under request
 * code 2000, where a denial closes the screen. A request code 5 result with RESULT_OK is passed
 * back to this activity's caller before it ends. onDestroy detaches every page.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import app.model.MainThreadEventBus;
import event.MediaPermissionEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import app.gallery.page.ImageGridPage;
import app.gallery.page.SlideGridPage;
import app.gallery.page.BasePage;

import app.resources.StringIds;
import app.resources.ResourceIds;
import resources.LayoutIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.gallery.adapter.ItemListPagerAdapter;

import data.MediaLoader;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import skin.ThemeColors;

import app.dialog.DialogHelper;

import app.album.FeatureSwitch;

public class PickPhotoActivity extends BaseActivity {
    /**
     * Holds the BasePage instances in tab order; onDestroy detaches each.
     */
    private List pages;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private void initPages() {
        SlideGridPage slidePage = new SlideGridPage(this);
        ImageGridPage imagePage = new ImageGridPage(this);
        pages = new ArrayList(2);
        pages.add(slidePage);
        pages.add(imagePage);
        // Titles are matched to pages by index, so both lists must keep the same order.
        List titles = new ArrayList(2);
        titles.add(getString(StringIds.tab_slide));
        titles.add(getString(StringIds.tab_image));
        // A limit of 2 keeps both pages alive while switching tabs.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(new ItemListPagerAdapter(pages, titles));
        this.tabStrip.setViewPager(this.viewPager);
        // Load media once storage access is available, otherwise ask for it.
        if (permission.PermissionUtils.hasPermissions(this, BaseActivity.getRequiredPermissions()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
            // From Android 11 on, all-files access is accepted even without the listed
            // permissions.
            MediaLoader.getInstance().reload();
        } else {
            // Request code 2000 is the one onActivityResult re-checks when the user returns.
            permission.PermissionUtils.request(new permission.PermissionRequest.Builder(this, 2000, BaseActivity.getRequiredPermissions()).setRationale(DialogHelper.createBuilderWithCancel(this)).build());
        }
    }
    
    @Override
    protected boolean isSystemBarsEnabled() {
        return false;
    }
    
    @Override
    public void onPermissionResult(final int requestCode, final List perms) {
        // On Android 14 partial media access also counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && (permission.PermissionUtils.hasPermissions(this, BaseActivity.VISUAL_MEDIA_PERMISSION) || permission.PermissionUtils.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS_LEGACY))) {
            MainThreadEventBus.getInstance().post(new MediaPermissionEvent());
            MediaLoader.getInstance().reload();
            return;
        }
        else if (permission.PermissionUtils.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            MediaLoader.getInstance().reload();
            return;
        }
        // When neither check passes, the request is repeated with the same code and permissions.
        requestPermission(requestCode, perms);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The tab strip and pager must be found before initPages, and the theme is applied
        // afterwards because it styles the tab strip.
        final TranslucentBarLinearLayout translucentBarLinearLayout = findViewById(ResourceIds.translucent_layout);
        if (translucentBarLinearLayout != null) {
            translucentBarLinearLayout.setTranslucent(!FeatureSwitch.isFeatureEnabled() && !isFullScreenMode());
        }
        ((CustomToolbarLayout) findViewById(ResourceIds.toolbar_layout)).setupTitleRes(this, StringIds.pick_photo);
        this.tabStrip = findViewById(ResourceIds.tab_strip);
        this.viewPager = findViewById(ResourceIds.view_pager);
        this.initPages();
        this.onThemeChanged(ThemeManager.getInstance().getTheme());
    }
    
    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_pick_photo;
    }
    
    @Override
    public void onThemeChanged(final Theme theme) {
        super.onThemeChanged(theme);
        // The theme is cast to ThemeColors; its accent colour drives the indicator and, with the
        // text colour, the tab labels.
        final ThemeColors themeColors = (ThemeColors)theme;
        this.tabStrip.setTabTextColors(themeColors.getAccentColor(), themeColors.getTextColor());
        this.tabStrip.setIndicatorColor(themeColors.getAccentColor());
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // For code 2000, granted access reloads and returns without calling super, while a denial
        // closes the screen. A code 5 result with RESULT_OK forwards the picked-image intent and
        // ends this screen.
        if (requestCode != 5 || resultCode != RESULT_OK) {
            if (requestCode == 2000) {
                if (permission.PermissionUtils.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
                    MediaLoader.getInstance().reload();
                    return;
                }
                this.finish();
            }
        }
        else {
            this.setResult(RESULT_OK, intent);
            AndroidUtil.end(this);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onDestroy() {
        // Each page is detached before super, so pages must have been created by initPages.
        final Iterator iterator = this.pages.iterator();
        while (iterator.hasNext()) {
            ((BasePage)iterator.next()).detach();
        }
        super.onDestroy();
    }
}
