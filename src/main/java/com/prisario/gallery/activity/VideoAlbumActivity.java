/*
 * Hosts the video screen, which shows one of two content pages, AlbumPage or MediaSelectPage. The
 * page is chosen by a stored AppSettings flag and can be swapped at runtime from the view-as
 * toggle. The activity owns the toolbar, view flipper and bottom bar, while contentController
 * supplies the lists, menu items, back handling and the views shown in select mode. Only one page
 * is attached at a time: createContent detaches the old page before attaching the new one, and
 * onDestroy detaches the last.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import app.album.AdHelper;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.page.AlbumPage;
import app.gallery.page.BaseContentPage;
import app.gallery.page.MediaSelectPage;
import app.model.EmptyHolderSecond;
import app.model.MainThreadEventBus;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityStack;

import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.TogglePopup;

import menu.MenuItem;
import menu.MorePopup;
import menu.TaskManager;

import java.util.List;

public class VideoAlbumActivity extends BasePreviewActivity implements TaskManager.TaskListener {
    /**
     * The container that the active page attaches itself to.
     */
    private ViewGroup headerContainer;
    private ViewFlipper viewFlipper;
    /**
     * Holds the page's leading view while the flipper shows child 1 in select mode.
     */
    private ViewGroup listContainer;
    /**
     * The single active page; createContent replaces it, and it is null only until initViews first
     * builds one.
     */
    private BaseContentPage contentController;


    /**
     * Launches this screen from the callback of AdHelper's feature interstitial.
     */
    public static void start(final BaseActivity activity) {
        AdHelper.showFeatureInterstitial(activity, () -> AndroidUtil.start(activity, VideoAlbumActivity.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (null != toolbar) {
            View moreToolbar = getLayoutInflater().inflate(ResourceIdsGroupA.toolbar_custom, null);
            Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            toolbar.addView(moreToolbar, toolbarParams);
            // The more menu is ignored while the privacy lock is on.
            moreToolbar.findViewById(ResourceIds.toolbar_more).setOnClickListener(v -> {
                if (PrivacyState.isPrivacyLocked()) {
                    return;
                }
                new MorePopup(this, this).show(v);
            });
            ((TextView) moreToolbar.findViewById(ResourceIds.toolbar_title)).setText(getString(StringIds.videos));
        }
        viewFlipper = findViewById(ResourceIds.view_flipper);
        listContainer = viewFlipper.findViewById(ResourceIds.select_toolbar_container);
        headerContainer = findViewById(ResourceIds.content_container);
        // Restores the layout the user last chose: true builds AlbumPage, false builds
        // MediaSelectPage.
        createContent(AppSettings.getInstance().isVideoAlbumShowType());
    }

    @Override
    public List getImageList() {
        // This and the getters below return null until a page exists, and otherwise forward to it.
        if (contentController == null) {
            return null;
        }
        return contentController.getTopItems();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activity_video_album;
    }


    @Override
    public View getContentView() {
        return contentController.getCurrentView();
    }

    @Override
    public List getMenuItems() {
        if (contentController == null) {
            return null;
        }
        return contentController.getMenuItems();
    }

    @Override
    public List getSelectedEntities() {
        if (contentController == null) {
            return null;
        }
        // The selected entities are whatever the page reports from getPageItems.
        return contentController.getPageItems();
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View clickView) {
        if (menuItem.getId() == StringIds.camera) {
            requestCameraPermission();
        } else if (menuItem.getId() == StringIds.view_as) {
            // Each toggle change saves the choice and rebuilds the page at once, while isChecked
            // reads the same setting so the popup shows the current state.
            new TogglePopup(this, 2, new TogglePopup.ToggleListener() {
                @Override
                public void onChanged(boolean on) {
                    AppSettings.getInstance().setVideoAlbumShowType(on);
                    createContent(on);
                }

                @Override
                public boolean isChecked() {
                    return AppSettings.getInstance().isVideoAlbumShowType();
                }
            }).show();
        } else if (menuItem.getId() == StringIds.sort_by) {
            new ImageSortDialog(this, 1).show();
        } else if (menuItem.getId() == StringIds.display_options) {
            // Passes 1 while the album page is showing and 0 for the media page.
            DialogHelper.showQuietDialog(this, !(contentController instanceof MediaSelectPage) ? 1 : 0, null);
        } else if (menuItem.getId() == StringIds.slideshow) {
            ImageOperations.openSlideshowApp(this);
        } else if (menuItem.getId() == StringIds.settings) {
            SettingActivity.start(this);
        } else {
            // Ids this activity does not handle are passed to the active page.
            if (contentController != null) {
                contentController.onMenuItemClick(menuItem, clickView);
            }
        }
    }

    public void showSelectMode(boolean visible) {
        if (visible) {
            // The page's leading view replaces whatever the flipper's select container held, and
            // its trailing view replaces the bottom bar's contents. Each entry into select mode
            // therefore shows views from the current page.
            View view = contentController.getLeadingView();
            listContainer.removeAllViews();
            listContainer.addView(view);
            viewFlipper.setDisplayedChild(1);
            view = contentController.getTrailingView();
            hideLayout.removeAllViews();
            hideLayout.addView(view);
            hideLayout.clearAnimation();
            hideLayout.setVisibility(View.VISIBLE);
            hideLayout.startAnimation(showAnimation);
        } else {
            // Leaving select mode only flips back and animates the bar out; the page's views stay
            // attached until the next entry replaces them.
            viewFlipper.setDisplayedChild(0);
            hideLayout.clearAnimation();
            hideLayout.startAnimation(hideAnimation);
        }
    }

    public void createContent(boolean isAlbumType) {
        // Detaching first keeps a single page attached to headerContainer.
        if (contentController != null) {
            contentController.detach();
        }
        if (isAlbumType) {
            contentController = new AlbumPage(this);
        } else {
            contentController = new MediaSelectPage(this);
        }
        contentController.attach(headerContainer);
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful result for request codes 6 or 8 calls the page's onBackPressed, ignoring
        // its return value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                case 8:
                    if (contentController != null) {
                        contentController.onBackPressed();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes first to an open preview, then to the active page, and reaches the default
        // handling below only if neither consumes it.
        if (previewLayout != null) {
            if (previewLayout.onBackKey()) {
                return;
            }
        }
        if (contentController != null) {
            if (contentController.onBackPressed()) {
                return;
            }
        }
        // Relaunch the app's main screen when this is the last activity left
        if (ActivityStack.getInstance().getActivityCount() <= 1) {
            // getLaunchIntentForPackage may return null; any exception from starting the intent is
            // printed, and back handling continues.
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the base class tears down the activity.
        if (contentController != null) {
            contentController.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a fresh EmptyHolderSecond on the main-thread bus each time the screen resumes.
        MainThreadEventBus.getInstance().post(EmptyHolderSecond.create());
    }


    @Override
    public void onImageSelected(ImageEntity entity) {
        if (null != contentController) {
            // displayMode takes the position that the page reports after scrolling to the entity.
            displayMode = contentController.scrollToEntity(entity);
        }
    }
}
