package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import app.gallery.AppConfig;

import app.gallery.page.BaseContentPage;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.navigationbar.NavigationLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.lb.library.AppLifecycle;

import java.util.List;

import np.dcc.protect.EntryPoint;

import menu.MenuItem;
import menu.TaskManager;

/**
 * Most behaviour is declared native. The static helpers below give PageChangeListener, in the same
 * package, access to the private page state.
 */
public class MainActivity extends BasePreviewActivity implements TaskManager.TaskListener {
    private List pages;
    private BaseContentPage currentPage;
    private int currentIndex;
    private ViewGroup container;
    private MyViewPager viewPager;
    private NavigationLayout navigationLayout;
    private boolean checkedFlag;
    private ViewFlipper flipper;
    private int pendingIndex;

    static {
        // Runs once at class initialization, before any method of this class, native ones
        // included, can be called.
        EntryPoint.stub(21);
    }

    @Override
    protected native void initViews(View view, Bundle bundle);

    @Override
    protected native int getLayoutId();

    private native void l3();

    @Override
    protected native boolean parseIntent(Bundle bundle);

    @Override
    protected native Object loadInBackground(Object state);

    @Override
    protected native void onDataLoaded(Object source, Object target);

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    public native void m3();

    @Override
    public native boolean allowsBackground();

    @Override
    protected native boolean shouldRegisterBus();

    @Override
    protected native boolean L2();

    public native void j3(int index);

    @Override
    protected native boolean shouldRegisterCallbacks();

    @Override
    public native void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public native boolean i3();

    public native void k3(boolean checked);

    @Override
    protected native void onResume();

    public native void openMainPopup(View anchor);

    @Override
    public native void onBackPressed();

    @Override
    public native void onMenuItemClick(MenuItem item, View view);

    @Override
    public native View getContentView();

    @Override
    public native void startActivityForResult(Intent intent, int requestCode, Bundle options);

    @Override
    protected native void onDestroy();

    @Override
    public native void onImageSelected(ImageEntity entity);

    @Override
    public native List getImageList();

    @Override
    public native List getAlbumList();

    @Override
    public native List getCheckedItems();

    @Override
    public native List getSelectedGroups();

    @Override
    public native List getDisplayedImages();

    @Override
    public native List getSelectedEntities();

    @Override
    public native List getPendingImages();

    /**
     * These package-private accessors are read and written by PageChangeListener on every page
     * change.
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
     * Clears AppConfig.needsReset and releases AppLifecycle. Being static, it needs no activity
     * instance.
     */
    public static void resetState() {
        AppConfig.needsReset = false;
        AppLifecycle.getInstance().release();
    }

    /**
     * Jumps to the stored index without animation.
     */
    public static void refreshCurrentPage(MainActivity activity) {
        activity.viewPager.setCurrentItem(activity.currentIndex, false);
    }
}
