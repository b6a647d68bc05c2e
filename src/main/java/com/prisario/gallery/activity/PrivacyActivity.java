/*
 * Hosts the private album screen and swaps one content page at a time into a container: a lock
 * page while the album is locked, or a list or grid album page once it is open. The static
 * AppConfig.inPrivacyAlbum flag decides which page setupViews starts with. The unlock,
 * password-reset and view-mode bus events rebuild the album page through reloadPage, and the lock
 * event swaps back to the lock page. Toolbar and bottom-bar clicks reach currentPage only while an
 * album page is shown. Resume, focus and pause callbacks schedule and cancel the lock page's
 * pending lock.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.PrivacyState;
import app.gallery.page.BaseAlbumPage;
import app.gallery.page.BaseContentPage;
import app.gallery.page.BasePage;
import app.gallery.page.ImageGridPage2;
import app.gallery.page.MediaListPage;
import app.gallery.page.PrivacyLockPage;
import app.album.ViewModeConfig;
import bus.EventHandler;
import events.ActivityResumedEvent;
import app.model.CancelLockEvent;
import events.FileAccessGrantedEvent;
import app.model.LockPrivateEvent;
import app.model.MainThreadEventBus;
import app.model.PasswordResetEvent;
import app.model.PrivacyViewEvent;
import app.model.UnlockPrivateEvent;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;

import util.ToastUtils;

import permission.StoragePermission;

import ui.theme.ThemeManager;

import menu.MenuItem;
import menu.MenuPopup;
import menu.TaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one content page at a time inside rootCtr: either PrivacyLockPage or an album page
 * (MediaListPage or ImageGridPage2). Most list queries are passed straight to currentPage, so
 * currentPage must be set before any of them is called.
 */
public class PrivacyActivity extends BasePrivacyActivity implements View.OnClickListener, TaskManager.TaskListener {

    /**
     * Set in setupViews and afterwards replaced through switchPage, which detaches the previous
     * page first.
     */
    private BaseContentPage currentPage;
    /**
     * showDetailPanel shows child 1 after filling listCtr, and shows child 0 again when the panel
     * is hidden.
     */
    private ViewFlipper screenSwitcher;
    /**
     * The last popup opened from the menu button, kept so switchPage and onLockPrivate can dismiss
     * it.
     */
    private MenuPopup menuPopup;
    private ViewGroup rootCtr;
    /**
     * Set in onResume and cleared on the next focus gain, so the lock page schedules its lock only
     * once per resume.
     */
    private boolean shouldReload;
    private ViewGroup listCtr;
    /**
     * Shown only while an album page is current.
     */
    private ImageView addButton;

    /**
     * Builds the custom toolbar and picks the first page. With AppConfig.inPrivacyAlbum set, the
     * view-as setting chooses MediaListPage for VIEW_AS_LIST and ImageGridPage2 for any other
     * value. Without it the lock page is shown. It also shows the privacy bottom actions and hides
     * the album-only ones in both bottom bars, then wires their clicks to onClick.
     */
    private void setupViews() {
        if (this.toolbar != null) {
            View toolbarContent = getLayoutInflater().inflate(LayoutIds.privacyToolbar, null);
            // MATCH_PARENT width, so the custom bar spans the toolbar width.
            this.toolbar.addView(toolbarContent, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            toolbarContent.findViewById(ResourceIds.menuButton).setOnClickListener(this);
            this.addButton = toolbarContent.findViewById(ResourceIds.addButton);
            this.addButton.setOnClickListener(this);
            ((TextView) toolbarContent.findViewById(ResourceIds.toolbarTitle)).setText(getString(StringIds.privacyAlbum));
        }
        this.screenSwitcher = findViewById(ResourceIds.screenFlipper);
        this.listCtr = this.screenSwitcher.findViewById(ResourceIds.listContainer);
        this.rootCtr = findViewById(ResourceIds.pageContainer);
        if (AppConfig.inPrivacyAlbum) {
            this.addButton.setVisibility(View.VISIBLE);
            if (AppSettings.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_LIST) {
                this.currentPage = new MediaListPage(this);
            } else {
                this.currentPage = new ImageGridPage2(this);
            }
        } else {
            this.addButton.setVisibility(View.GONE);
            this.currentPage = new PrivacyLockPage(this);
        }
        this.currentPage.attach(this.rootCtr);
        findViewById(ResourceIds.bottomAlbumOnlyAction).setVisibility(View.GONE);
        findViewById(ResourceIds.bottomPrivacyAction).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.bottomPrivacyAction).setOnClickListener(this);
        findViewById(ResourceIds.bottomCommonAction).setOnClickListener(this);
        findViewById(ResourceIds.bottomPrivacyActionAlt).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.bottomPrivacyActionAlt).setOnClickListener(this);
        findViewById(ResourceIds.bottomCommonActionAlt).setOnClickListener(this);
        findViewById(ResourceIds.bottomAlbumOnlyActionAlt).setVisibility(View.GONE);
    }

    /**
     * Any exception from startActivity is printed and swallowed, so the caller gets no signal that
     * the screen did not open.
     */
    public static void startPrivacyActivity(BaseActivity baseActivity) {
        try {
            baseActivity.startActivity(new Intent(baseActivity, PrivacyActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        // setupViews runs after the base setup and before onThemeChanged, so the page is already
        // attached when the current theme is applied.
        super.initViews(view, bundle);
        setupViews();
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * All these getters throw if called before setupViews has assigned currentPage.
     */
    @Override
    public List getImageList() {
        return this.currentPage.getTopItems();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityPrivacy;
    }

    @Override
    public View getContentView() {
        return this.currentPage.getCurrentView();
    }

    @Override
    public List getCheckedItems() {
        return this.currentPage.getSelectedItems();
    }

    @Override
    public List getSelectedGroups() {
        return this.currentPage.getAllItems();
    }

    @Override
    public List getMenuItems() {
        return this.currentPage.getMenuItems();
    }

    @Override
    public List getSelectedEntities() {
        return this.currentPage.getPageItems();
    }

    /**
     * Take photo, share, security settings and settings are handled here on every page. Share
     * passes an empty list. Every other item goes to currentPage.
     */
    @Override
    public void onMenuItemClick(MenuItem menuItem, View view) {
        if (menuItem.getId() == StringIds.takePhoto) {
            requestCameraPermission();
        } else if (menuItem.getId() == StringIds.share) {
            ImageOperations.shareImages(this, new ArrayList());
        } else if (menuItem.getId() == StringIds.securitySettings) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuItem.getId() == StringIds.settings) {
            SettingActivity.open(this);
        } else {
            this.currentPage.onMenuItemClick(menuItem, view);
        }
    }

    @Override
    public List getPendingImages() {
        return this.currentPage.getActionItems();
    }

    @Override
    protected boolean shouldLock() {
        // True only while this is the current activity and an album page is shown; the lock page
        // has nothing to lock.
        return isCurrentActivity() && (this.currentPage instanceof BaseAlbumPage);
    }

    @Override
    public void lockIfNeeded() {
        // The base lock runs only for an album page, so a lock request on the lock page does
        // nothing here.
        if (this.currentPage instanceof BaseAlbumPage) {
            super.lockIfNeeded();
        }
    }

    @Override
    public void hidePrivacyView() {
        // The privacy view is hidden by rebuilding the album page, and reloadPage also dismisses
        // the lock.
        reloadPage();
    }

    /**
     * When shown, the page's leading view replaces the contents of listCtr and the flipper moves
     * to child 1. The page's trailing view fills hideLayout, which is made visible and animated
     * in. Hiding flips back to child 0 and starts the hide animation; listCtr and hideLayout keep
     * their views until the next show replaces them.
     */
    public void showDetailPanel(boolean show) {
        if (show) {
            View leadingView = this.currentPage.getLeadingView();
            this.listCtr.removeAllViews();
            this.listCtr.addView(leadingView);
            this.screenSwitcher.setDisplayedChild(1);
            View trailingView = this.currentPage.getTrailingView();
            this.hideLayout.removeAllViews();
            this.hideLayout.addView(trailingView);
            this.hideLayout.clearAnimation();
            this.hideLayout.setVisibility(View.VISIBLE);
            this.hideLayout.startAnimation(this.showAnimation);
        } else {
            this.screenSwitcher.setDisplayedChild(0);
            this.hideLayout.clearAnimation();
            this.hideLayout.startAnimation(this.hideAnimation);
        }
    }

    @Override
    public void finish() {
        // In mode one the album flag is cleared on exit, so the next setupViews starts on the lock
        // page. In other modes the flag survives and the album page opens directly.
        if (ViewModeConfig.getInstance().isModeOne()) {
            AppConfig.inPrivacyAlbum = false;
        }
        super.finish();
    }

    /**
     * Detaches the old page before attaching the new one, so only one page sits in rootCtr, and
     * closes any open menu popup. An album page sets inPrivacyAlbum and shows the add button. Any
     * other page only hides the button and leaves the flag unchanged.
     */
    public void switchPage(BaseContentPage page) {
        BaseContentPage oldPage = this.currentPage;
        if (oldPage != null) {
            oldPage.detach();
        }
        this.currentPage = page;
        page.attach(this.rootCtr);
        MenuPopup popup = this.menuPopup;
        if (popup != null) {
            popup.onDismiss();
        }
        if (this.currentPage instanceof BaseAlbumPage) {
            AppConfig.inPrivacyAlbum = true;
            this.addButton.setVisibility(View.VISIBLE);
            return;
        }
        this.addButton.setVisibility(View.GONE);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * The lock, unlock, cancel and password-reset events below reach this screen through the bus.
     */
    @Override
    protected boolean shouldRegisterBus() {
        // Registration is needed for the @EventHandler methods below to receive anything.
        return true;
    }

    /**
     * On Android R and later, without all-files access, it only requests that access with code
     * 2002 and returns, so the current page stays in place. onActivityResult then posts
     * FileAccessGrantedEvent if access was granted. Otherwise it builds a fresh page from the
     * view-as setting, grid for VIEW_AS_GRID and list for any other value, and dismisses the lock.
     */
    public void reloadPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasAllFilesAccess()) {
            StoragePermission.requestAllFilesAccess(this, 2002);
            return;
        }
        if (AppSettings.getInstance().getPrivacyViewAs() == AppConfig.VIEW_AS_GRID) {
            switchPage(new ImageGridPage2(this));
        } else {
            switchPage(new MediaListPage(this));
        }
        dismissLock();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 sends the page its back key whatever the result; codes 6, 7 and 8 do so
        // only on RESULT_OK.
        if (requestCode == 3) {
            BasePage page = this.currentPage;
            if (page != null) {
                page.onBackKey();
            }
        } else if (resultCode == RESULT_OK && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            BasePage page = this.currentPage;
            if (page != null) {
                page.onBackKey();
            }
        } else if (requestCode == 2002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // 2002 is the all-files-access request made in reloadPage()
            MainThreadEventBus.getInstance().post(FileAccessGrantedEvent.create());
        }
    }

    /**
     * Back is handled in order of priority. A visible privacy view posts CancelLockEvent, which
     * onCancelLock handles by finishing. A preview that consumes the key ends handling. Then the
     * page may consume it, and only if none of these do does the default back run.
     */
    @Override
    public void onBackPressed() {
        View view = this.privacyView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            MainThreadEventBus.getInstance().post(new CancelLockEvent());
        } else if (this.previewLayout != null && this.previewLayout.onBackKey()) {
        } else {
            if (this.currentPage == null || !this.currentPage.onBackKey()) {
                super.onBackPressed();
            }
        }
    }

    @EventHandler
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        // Gives the page its back handling before the screen closes; currentPage must be set here.
        this.currentPage.onBackKey();
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored while PrivacyState reports processing.
        if (!PrivacyState.isProcessing()) {
            if (view.getId() == ResourceIds.menuButton) {
                MenuPopup popup = new MenuPopup(this, this);
                // Stored so switchPage and onLockPrivate can dismiss it later.
                this.menuPopup = popup;
                popup.show(view);
                return;
            }
            // the other buttons only act while an album page is shown
            if (this.currentPage instanceof BaseAlbumPage) {
                if (view.getId() == ResourceIds.addButton) {
                    // With nothing selected, a toast is shown instead of the add dialog.
                    if (((BaseAlbumPage) this.currentPage).selectedCount < 1) {
                        ToastUtils.show(this, StringIds.noItemSelected);
                        return;
                    }
                    showAddPrivacyDialog();
                    return;
                }
                this.currentPage.onClick(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the base teardown runs.
        BasePage page = this.currentPage;
        if (page != null) {
            page.detach();
        }
        super.onDestroy();
    }

    /**
     * The page gets its back handling first, and lockIfNeeded runs while the album page is still
     * current, since it checks the page type. Only then is the album page replaced by the lock
     * page. Open dialogs are dismissed whichever page was shown.
     */
    @EventHandler
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        this.currentPage.onBackKey();
        lockIfNeeded();
        if (this.currentPage instanceof BaseAlbumPage) {
            switchPage(new PrivacyLockPage(this));
            MenuPopup popup = this.menuPopup;
            if (popup != null) {
                popup.onDismiss();
            }
        }
        dismissAllDialogs();
    }

    @EventHandler
    public void onPasswordReset(PasswordResetEvent passwordResetEvent) {
        hidePrivacyView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the lock page's pending lock when leaving; onWindowFocusChanged schedules it
        // again after the next resume.
        if (isCurrentActivity()) {
            BaseContentPage page = this.currentPage;
            if (page instanceof PrivacyLockPage) {
                ((PrivacyLockPage) page).cancelScheduledLock();
            }
        }
    }

    @EventHandler
    public void onPrivacyViewAsChange(PrivacyViewEvent privacyViewEvent) {
        // A change of the view-as setting rebuilds the page in the new mode.
        reloadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Announces the resume on the bus and arms shouldReload for the next focus gain.
        MainThreadEventBus.getInstance().post(ActivityResumedEvent.create());
        this.shouldReload = true;
    }

    @EventHandler
    public void onUnLockPrivate(UnlockPrivateEvent unlockPrivateEvent) {
        hidePrivacyView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on the first focus gain after a resume. Later focus changes, such as when a
        // dialog closes, skip it because shouldReload is already cleared.
        if (hasFocus && this.shouldReload) {
            BaseContentPage page = this.currentPage;
            if (page instanceof PrivacyLockPage) {
                ((PrivacyLockPage) page).scheduleLock();
            }
            this.shouldReload = false;
        }
    }

    @Override
    public void onImageSelected(ImageEntity imageEntity) {
        // Scrolls the page to the entity and keeps the display mode the page returns.
        this.displayMode = this.currentPage.scrollToEntity(imageEntity);
    }
}
