/*
 * Shows the images of one album under a cover header that takes 60% of the screen height, and lets
 * the user select images and act on them. parseIntent reads the album from the launch intent or
 * from external shortcut data. initViews builds the page controller through switchPresenter, and
 * updateTitle sets the title and loads the cover. Both the toolbar popup (getMenuItems) and the
 * selection popup (getImageList) send their choices to onMenuItemClick, which passes the items it
 * does not handle to handleMenuAction. Nearly every handler reads the shared groupEntity and
 * browserController. Bus events can close the screen, reload the cover or scroll the list.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;

import bus.OnEvent;

import cache.SelectionCache;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.albumimage.AlbumImageScrollViewBehavior;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.ActivityStack;

import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import app.gallery.ImageUriHelper;
import app.gallery.MessageUtils;
import app.gallery.PrivacyState;
import app.gallery.StringUtils;

import app.dialog.ChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.ThumbnailStyleDialog;
import app.dialog.TogglePopup;

import app.model.EntityPosition;
import app.model.ExitAlbumEvent;
import app.model.SelectionState;

import app.album.AdHelper;
import app.album.AlbumHelper;

import app.imageload.ImageLoader;

import menu.MenuItem;
import menu.SelectionMenuPopup;
import menu.TaskManager;
import menu.ToolbarMenuPopup;

import app.gallery.page.AlbumImageFragment;
import app.gallery.page.GroupImagePage;
import app.gallery.page.GroupPageBase;

import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import shortcut.ExternalGroupHelper;

import ui.theme.Theme;

import skin.ThemeColors;

import util.ColorUtil;
import util.ScreenUtils;
import util.ToastUtils;
import util.WindowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on its own header, toolbar and bottom-bar views come to onClick. The popups it opens are
 * given this as their TaskManager.TaskListener, and their choices come back to onMenuItemClick.
 */
public class AlbumImageActivity extends BasePreviewActivity
    implements View.OnClickListener, TaskManager.TaskListener {
  /**
   * Set to true when the album came from an external shortcut intent; while it is true,
   * onExitAlbum and finishIfNotLaunched keep the screen open.
   */
  boolean fromExternal;
  private ViewFlipper viewFlipper;
  private TextView titleView;
  private ImageView coverView;
  private ImageView blurCoverView;
  private ImageView selectAllView;
  private TextView selectedCountView;
  /**
   * The most recently opened menu popup; switchPresenter and onNewIntent call onDismiss on it so
   * it does not outlive the content it was built for.
   */
  private TaskManager popupWindow;
  protected ChoiceDialog dialog;
  /**
   * Read from the "data_type" extra, defaulting to AppConfig.DEFAULT_DATA_TYPE, and passed on to
   * each page controller and to AddSelectPictureActivity.
   */
  private int dataType;
  /**
   * With lastOrientation and lastCoverModified, this forms the key refreshCover uses to skip
   * reloading a cover that has not changed.
   */
  private String lastCoverPath;
  private int lastOrientation;
  private long lastCoverModified;
  /**
   * Recomputed on each selection-count change from areAllSelectedValid. It chooses between the
   * unlock and lock menu items, and the lock action passes its inverse.
   */
  private boolean isLocked;
  /**
   * Only changed through setSelectionEnabled; when false, the select-all button shows a message
   * instead of toggling.
   */
  private boolean selectionEnabled;
  private AlbumImageScrollViewBehavior scrollBehavior;
  /**
   * The current page controller, replaced as a whole by switchPresenter; most handlers call it
   * without a null check, so it must be set before they run.
   */
  private GroupPageBase browserController;
  private GroupEntity groupEntity;

  public static void start(BaseActivity activity, GroupEntity entity) {
    startWithType(activity, entity, AppConfig.DEFAULT_DATA_TYPE);
  }

  /**
   * The intent is built and started inside the callback given to AdHelper.showFeatureInterstitial,
   * so the album opens only when that callback runs. The two extra keys match what parseIntent
   * reads back.
   */
  public static void startWithType(BaseActivity activity, GroupEntity entity, int dataType) {
    AdHelper.showFeatureInterstitial(
        activity,
        () -> {
          Intent intent = new Intent(activity, AlbumImageActivity.class);
          intent.putExtra("group_entity", entity);
          intent.putExtra("data_type", dataType);
          activity.startActivity(intent);
        });
  }

  /**
   * Uses the bucket name unless the album id is 3, 1, 7, 2, 4 or 5, which map to fixed strings;
   * for example, album id 1 shows the camera string. refreshCover runs afterwards, so a
   * re-targeted album also gets its new cover.
   */
  private void updateTitle() {
    String title = groupEntity.getBucketName();
    if (groupEntity.getAlbumId() == 3) {
      title = getString(StringIds.videoAlbum);
    } else if (groupEntity.getAlbumId() == 1) {
      title = getString(StringIds.camera);
    } else if (groupEntity.getAlbumId() == 7) {
      title = getString(StringIds.albumName7);
    } else if (groupEntity.getAlbumId() == 2) {
      title = getString(StringIds.albumName2);
    } else if (groupEntity.getAlbumId() == 4) {
      title = getString(StringIds.albumName4);
    } else if (groupEntity.getAlbumId() == 5) {
      title = getString(StringIds.albumName5);
    }
    titleView.setText(title);
    refreshCover();
  }

  private void setSelectAllChecked(boolean b) {
    selectAllView.setSelected(b);
  }

  /**
   * Runs on every switchToolbar call, so entering or leaving selection starts from a count of zero
   * with select-all unchecked.
   */
  private void resetSelectedCount() {
    selectedCountView.setText(getString(StringIds.selectedCount, 0));
    selectAllView.setSelected(false);
  }

  /** Its event handlers below take the bus's news. */
  @Override
  protected boolean shouldRegisterBus() {
    return true;
  }

  @Override
  protected void initViews(View contentView, Bundle savedInstanceState) {
    super.initViews(contentView, savedInstanceState);
    // The cover container is sized to ratio × screen height; for example, a 2000 px screen gives
    // 1200 px. The cast below assumes the container sits in a CoordinatorLayout.
    float ratio = 0.6f;
    View page = findViewById(ResourceIds.coverContainer);
    ViewGroup.MarginLayoutParams layoutParams =
        (CoordinatorLayout.LayoutParams) page.getLayoutParams();
    layoutParams.height = (int) (ScreenUtils.getScreenHeight(this) * ratio);
    page.setLayoutParams(layoutParams);

    coverView = findViewById(ResourceIds.cover);
    blurCoverView = findViewById(ResourceIds.blurCover);
    titleView = findViewById(ResourceIds.title);
    findViewById(ResourceIds.back).setOnClickListener(this);
    ImageView addBtn = findViewById(ResourceIds.add);
    // The add button is made visible only for a non-system album whose path is not read-only; its
    // listener is attached either way.
    if (!AlbumHelper.isSystemAlbum(groupEntity)
        && !ImageUriHelper.isReadOnlyPath(this, groupEntity.getAlbumPath(), false)) {
      addBtn.setVisibility(View.VISIBLE);
    }
    addBtn.setOnClickListener(this);
    findViewById(ResourceIds.menu).setOnClickListener(this);

    viewFlipper = toolbar.findViewById(ResourceIds.titleFlipper);
    toolbar.findViewById(ResourceIds.selectClose).setOnClickListener(this);

    selectAllView = toolbar.findViewById(ResourceIds.selectAll);
    selectAllView.setOnClickListener(this);
    selectedCountView = toolbar.findViewById(ResourceIds.selectCount);

    // groupEntity is read here and in updateTitle, so parseIntent must already have set it. The
    // controller has to exist before the scroll listener below starts passing offsets to it.
    switchPresenter(isSelectionAllowed());
    hideLayout.findViewById(ResourceIds.bottomPrivate).setOnClickListener(this);
    hideLayout.findViewById(ResourceIds.bottomExtra).setVisibility(View.GONE);
    hideLayout.findViewById(ResourceIds.bottomSend).setOnClickListener(this);
    hideLayout.findViewById(ResourceIds.bottomDelete).setOnClickListener(this);
    hideLayout.findViewById(ResourceIds.bottomMore).setOnClickListener(this);
    // The behavior comes from the scroll view's layout params and may be null. The lambda reads
    // the field each time it runs, so offsets reach whichever controller is current at that
    // moment.
    scrollBehavior =
        (AlbumImageScrollViewBehavior)
            ((CoordinatorLayout.LayoutParams) findViewById(ResourceIds.scrollView).getLayoutParams())
                .getBehavior();
    if (scrollBehavior != null) {
      scrollBehavior.setListener(
          offset -> browserController.setBottomPadding((int) offset));
    }
    updateTitle();
  }

  /**
   * Builds the selection popup's items from the selected images. Copy and move are left out for
   * album id 17. Rename appears only for exactly one image, and wallpaper only for one image that
   * is not a video. Example: two photos whose selection isLocked marks true give copy, move,
   * unlock, share (if sharable), one of apply/remove option, and details.
   */
  @Override
  public List getImageList() {
    List list = this.browserController.getSelectedImages();
    List records = new ArrayList();
    GroupEntity group = this.groupEntity;
    if (group != null && group.getAlbumId() != 17) {
      records.add(MenuItem.create(StringIds.copyToAlbum));
      records.add(MenuItem.create(StringIds.moveToAlbum));
    }
    if (list.size() == 1) {
      records.add(MenuItem.create(StringIds.rename));
    }
    records.add(
        MenuItem.create(this.isLocked ? StringIds.unlock : StringIds.lock));
    if (!AlbumHelper.containsUnsharable(list)) {
      records.add(MenuItem.create(StringIds.share));
    }
    if (list.size() == 1 && !AlbumHelper.containsVideo(list)) {
      records.add(MenuItem.create(StringIds.setAsWallpaper));
    }

    if (AlbumHelper.canApplyOption(list)) {
      records.add(MenuItem.create(StringIds.applyOption));
    } else {
      records.add(MenuItem.create(StringIds.removeOption));
    }

    records.add(MenuItem.create(StringIds.details));
    return records;
  }

  /**
   * Select-all is checked only when the count equals the controller's total; for example, 5 of 5
   * checks it and 4 of 5 does not. An empty album with 0 selected also reads as all selected.
   */
  public void onSelectCountChanged(int selectedCount) {
    selectedCountView.setText(getString(StringIds.selectedCount, selectedCount));
    setSelectAllChecked(
        selectedCount == this.browserController.getImages().size());
    isLocked = this.browserController.getSelector().areAllSelectedValid();
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.activityAlbumImage;
  }

  @Override
  public View getContentView() {
    return browserController.getCurrentView();
  }

  /**
   * External shortcut data replaces the intent's group. An empty bucket name shows a toast and
   * closes the screen. Album ids 3 and 6 go to their own activities. Each early exit calls
   * finish() and returns true without reaching super. The null check after the external branch
   * covers a missing "group_entity" extra.
   */
  @Override
  protected boolean parseIntent(Bundle savedInstanceState) {
    groupEntity = getIntent().getParcelableExtra("group_entity");
    dataType = getIntent().getIntExtra("data_type", AppConfig.DEFAULT_DATA_TYPE);
    WindowUtils.setupWindow(this, false, true);
    if (ExternalGroupHelper.isExternalIntent(this.getIntent())) {
      String data = getIntent().getStringExtra("extra_data");
      groupEntity =
          ExternalGroupHelper.parseGroup(data);
      if (TextUtils.isEmpty(groupEntity.getBucketName())) {
        ToastUtils.show(this, StringIds.albumNotFound);
        finish();
        return true;
      }
      if (this.groupEntity.getAlbumId() == 3) {
        VideoAlbumActivity.start(this);
        finish();
        return true;
      }
      if (this.groupEntity.getAlbumId() == 6) {
        AddressAlbumActivity.startWithAd(this);
        finish();
        return true;
      }
      fromExternal = true;
    }
    if (groupEntity == null) {
      finish();
      return true;
    }
    return super.parseIntent(savedInstanceState);
  }

  /**
   * Sort is offered only with GroupImagePage and thumbnail style only with AlbumImageFragment, so
   * the toolbar menu changes with the timeline setting. Rename is hidden for system albums and
   * move-album for album id 15.
   */
  @Override
  public List getMenuItems() {
    List records = new ArrayList();
    records.add(MenuItem.create(StringIds.select));
    records.add(MenuItem.createExpandable(StringIds.columnCount));
    records.add(MenuItem.createExpandable(StringIds.timelineMode));
    if (browserController != null
        && browserController
            instanceof GroupImagePage) {
      records.add(MenuItem.createExpandable(StringIds.sort));
    }
    if (browserController != null
        && browserController instanceof AlbumImageFragment) {
      records.add(MenuItem.createExpandable(StringIds.thumbnailStyle));
    }
    if (!AlbumHelper.isSystemAlbum(this.groupEntity)) {
      records.add(MenuItem.create(StringIds.rename));
    }
    GroupEntity group = this.groupEntity;
    if (group != null && group.getAlbumId() != 15) {
      records.add(MenuItem.create(StringIds.moveAlbum));
    }
    records.add(MenuItem.create(StringIds.preview));
    return records;
  }

  @Override
  protected boolean isAdEnabled() {
    return false;
  }

  public void setSelectionEnabled(boolean enabled) {
    this.selectionEnabled = enabled;
  }

  /**
   * Handles toolbar items first. Camera and add-pictures return at once, and select needs at least
   * one image. The same rename title id appears in both menus: the isSelecting check sends it to
   * album rename only outside selection, otherwise it falls through to handleMenuAction and
   * renames the selected image.
   */
  @Override
  public void onMenuItemClick(MenuItem item, View background) {
    if (item.getTitleId() == StringIds.camera) {
      requestCameraPermission();
      return;
    }
    if (item.getTitleId() == StringIds.addPictures) {
      AddSelectPictureActivity.start(this, groupEntity, dataType);
      return;
    }
    if (item.getTitleId() == StringIds.select) {
      if (this.browserController.getImages().isEmpty()) {
        ToastUtils.show(this, StringIds.noImages);
      } else {
        this.browserController.enterSelectMode();
      }
    } else if (item.getTitleId() == StringIds.columnCount) {
      DialogHelper.showColumnDialog(this, 1, null);
    } else if (item.getTitleId() == StringIds.timelineMode) {
      new TogglePopup(
              this,
              0,
              new TogglePopup.ToggleListener() {

                @Override
                public void onChanged(boolean b) {
                  // The timeline choice is saved under the recent-images key for album id 15 and
                  // under the album key otherwise, matching what isSelectionAllowed reads back.
                  // The page is then rebuilt with the new mode.
                  if (AlbumImageActivity.this.groupEntity != null
                      && AlbumImageActivity.this.groupEntity.getAlbumId() == 15) {
                    AppSettings.getInstance().setRecentImageTimeline(b);
                  } else {
                    AppSettings.getInstance().setAlbumImageTimeline(b);
                  }
                  switchPresenter(b);
                }

                @Override
                public boolean isChecked() {
                  return isSelectionAllowed();
                }
              })
          .show();
    } else if (item.getTitleId() == StringIds.sort) {
      new ImageSortDialog(this, groupEntity).show();
    } else if (item.getTitleId() == StringIds.thumbnailStyle) {
      new ThumbnailStyleDialog(this).show();
    } else if (!this.browserController.getSelector().isSelecting()
        && (item.getTitleId() == StringIds.rename)) {
      showGroupNameDialogSimple(
          this.groupEntity,
          str -> {
            groupEntity.setBucketName(str);
            titleView.setText(str);
          });
    } else if (item.getTitleId() == StringIds.moveAlbum) {
      List<ImageEntity> arr = this.browserController.getImages();
      if (arr.isEmpty()) {
        ToastUtils.show(this, StringIds.noImages);
      } else {
        // Disables the screen before every image of the album is moved under its bucket name; the
        // callback then leaves selection mode.
        setEnabled(false);
        moveToAlbumWithName(
            this.groupEntity.getBucketName(),
            arr,
            true,
            () -> {
              this.browserController.exitSelectMode();
            });
      }
    } else if (item.getTitleId() == StringIds.preview) {
      if (this.browserController.getImages().isEmpty()) {
        ToastUtils.show(this, StringIds.noImages);
      } else {
        openPreviewList(this.browserController.getImages(), this.groupEntity);
      }
    } else if (item.getTitleId() == StringIds.settings) {
      SettingActivity.open(this);
    } else {
      handleMenuAction(item);
    }
  }

  /**
   * Handles items from the selection popup on a copy of the selection. Rename and wallpaper take
   * images.get(0) and rely on getImageList offering them only when exactly one image is selected.
   * Lock passes !isLocked and leaves selection only when setLocked returns true.
   */
  private void handleMenuAction(MenuItem item) {
    List<ImageEntity> list = this.browserController.getSelectedImages();
    ArrayList images = new ArrayList(list);
    if (item.getTitleId() == StringIds.copyToAlbum) {
      MoveToAlbumActivity.launch(this, images, true);
    } else if (item.getTitleId() == StringIds.moveToAlbum) {
      MoveToAlbumActivity.launch(this, images, false);
    } else if (item.getTitleId() == StringIds.rename) {
      showImageNameDialogSimple(
          (ImageEntity) images.get(0), success -> this.browserController.exitSelectMode());
    } else if (item.getTitleId() == StringIds.share) {
      ImageOperations.shareImages(this, images);
    } else if (item.getTitleId() == StringIds.lock
        || item.getTitleId() == StringIds.unlock) {
      if (ImageOperations.setLocked(this, images, !isLocked)) {
        this.browserController.exitSelectMode();
      }
    } else if (item.getTitleId() == StringIds.setAsWallpaper) {
      ImageOperations.setAsWallpaper(this, (ImageEntity) images.get(0));
    } else if (item.getTitleId() == StringIds.applyOption
        || item.getTitleId() == StringIds.removeOption) {
      // Both option items use renameImages; only this flag differs, true for apply and false for
      // remove.
      boolean setTime = item.getTitleId() == StringIds.applyOption;
      renameImages(images, setTime, success -> this.browserController.exitSelectMode());
    } else if (item.getTitleId() == StringIds.details) {
      DetailActivity.open(this, images);
    }
  }

  /**
   * Flipper child 1 is the selection bar and child 0 the plain title. clearAnimation stops any
   * running bottom-bar animation before the new one starts.
   */
  public void switchToolbar(boolean select) {
    if (select) {
      viewFlipper.setDisplayedChild(1);
      titleView.setVisibility(View.GONE);
      hideLayout.clearAnimation();
      hideLayout.setVisibility(View.VISIBLE);
      hideLayout.startAnimation(showAnimation);
    } else {
      viewFlipper.setDisplayedChild(0);
      titleView.setVisibility(View.VISIBLE);
      hideLayout.clearAnimation();
      hideLayout.startAnimation(hideAnimation);
    }
    resetSelectedCount();
  }

  @Override
  public boolean isFullscreenEnabled() {
    return true;
  }

  /**
   * The null check lets a theme change arrive before initViews has found the select-all view.
   */
  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    ThemeColors skinPack = (ThemeColors) theme;
    if (selectAllView != null) {
      ImageViewCompat.setImageTintList(
          selectAllView,
          ColorUtil.createSelectedTint(-1, skinPack.getAccentColor()));
    }
    setNavigationBar(0, skinPack.isLightNavigation());
  }

  /**
   * The cover is reloaded only when the path, orientation or cover modification time differs from
   * the last load. An empty last path always forces a load. The key is stored before the
   * isDestroyed check. A missing or non-existent file falls back to a placeholder, with an
   * alternate drawable for album id 2.
   */
  public void refreshCover() {
    if (coverView != null) {
      String path = groupEntity.getPath();
      int orientation = groupEntity.getOrientation();
      // Skip reloading when the cover has not changed since the last load.
      if (!TextUtils.isEmpty(lastCoverPath)
          && lastCoverPath.equals(path)
          && lastOrientation == orientation
          && groupEntity.getCoverLastModify() == lastCoverModified) {
        return;
      }
      lastCoverPath = path;
      lastOrientation = groupEntity.getOrientation();
      lastCoverModified = groupEntity.getCoverLastModify();

      if (isDestroyed()) {
        return;
      }

      if (TextUtils.isEmpty(path) || !new File(path).exists()) {
        if (groupEntity.getAlbumId() == 2) {
          ImageLoader.loadResource(
              this, DrawableIds.emptyCoverAlt, coverView);
          ImageLoader.loadResourceBlur(
              this, DrawableIds.emptyCoverAlt, blurCoverView);
        } else {
          ImageLoader.loadResource(
              this, DrawableIds.emptyCover, coverView);
          ImageLoader.loadResourceBlur(
              this, DrawableIds.emptyCover, blurCoverView);
        }
      } else {
        ImageLoader.loadGroupImage(this, groupEntity, coverView);
        ImageLoader.loadGroupThumb(this, groupEntity, blurCoverView);
      }
    }
  }

  @Override
  protected boolean hasToolbar() {
    return true;
  }

  /**
   * The title bar's own back image is the screen's Back.
   */
  @Override
  protected boolean isNavigationIconEnabled() {
    return false;
  }

  /**
   * External launches stay open, so closing the album does not drop the user out of the shortcut
   * flow.
   */
  public void finishIfNotLaunched() {
    if (!this.fromExternal) {
      finish();
    }
  }

  /**
   * Returns the timeline setting, using the recent-images key for album id 15. switchPresenter
   * turns true into AlbumImageFragment and false into GroupImagePage.
   */
  public boolean isSelectionAllowed() {
    if (groupEntity != null && groupEntity.getAlbumId() == 15) {
      return AppSettings.getInstance().isRecentImageTimeline();
    }
    return AppSettings.getInstance().isAlbumImageTimeline();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes 2 and 3 leave selection mode whatever the result. Codes 6, 7 and 8 leave it
    // only when resultCode is -1, Android's RESULT_OK.
    if (requestCode == 3 || requestCode == 2) {
      this.browserController.exitSelectMode();
    } else if (resultCode == -1) {
      if (requestCode == 6
          || requestCode == 7
          || requestCode == 8) {
        this.browserController.exitSelectMode();
      }
    }
  }

  /**
   * Order matters: an open preview takes Back first, then selection mode is closed. Only after
   * that, when this is the only activity on the stack, the app's launch intent is started before
   * finishing. A failure to start it is caught and printed, and the screen still closes.
   */
  @Override
  public void onBackPressed() {
    PreviewLayout previewView = this.previewLayout;
    if (previewView != null && previewView.onBackKey()) {
      return;
    }
    if (this.browserController.getSelector().isSelecting()) {
      this.browserController.exitSelectMode();
    } else if (ActivityStack.getInstance().getCount() <= 1) {
      try {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
      } catch (Exception e) {
        e.printStackTrace();
      }
      super.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View view) {
    // While PrivacyState is active, every click here is ignored.
    if (!PrivacyState.isActive()) {
      if (view.getId() == ResourceIds.back) {
        onBackPressed();
      } else if (view.getId() == ResourceIds.add) {
        AddSelectPictureActivity.start(this, groupEntity, dataType);
      } else if (view.getId() == ResourceIds.menu) {
        this.popupWindow = new ToolbarMenuPopup(this, this);
        this.popupWindow.showAt(view);
      } else {
        if (view.getId() == ResourceIds.selectClose) {
          if (this.browserController.getSelector().isSelecting()) {
            this.browserController.exitSelectMode();
          }
        } else if (view.getId() == ResourceIds.selectAll) {
          if (selectionEnabled) {
            this.browserController.setEditMode(!view.isSelected());
          } else {
            MessageUtils.showMessage(this, StringIds.selectionUnavailable);
          }
        } else if (view.getId() == ResourceIds.bottomPrivate) {
          ArrayList arr = new ArrayList(this.browserController.getSelectedImages());
          if (arr.isEmpty()) {
            ToastUtils.show(this, StringIds.noSelection);
          } else {
            // The screen is disabled only when every image is selected; for example, 10 of 10
            // gives setEnabled(false) and 3 of 10 gives true.
            setEnabled(
                arr.size()
                    != this.browserController.getImages().size());
            ensurePrivateAccess(
                arr,
                () -> this.browserController.exitSelectMode());
          }
        } else if (view.getId() == ResourceIds.bottomSend) {
          ArrayList arr = new ArrayList(this.browserController.getSelectedImages());
          if (arr.isEmpty()) {
            ToastUtils.show(this, StringIds.noSelection);
          } else {
            // Receives the album's full image list along with the selector, not only the copied
            // selection.
            DialogHelper.showSendDialog(
                this, this.browserController.getImages(),
                this.browserController.getSelector());
          }
        } else if (view.getId() == ResourceIds.bottomDelete) {
          ArrayList arr = new ArrayList(this.browserController.getSelectedImages());
          if (arr.isEmpty()) {
            ToastUtils.show(this, StringIds.noSelection);
          } else {
            ImageOperations.deleteImages(
                this,
                arr,
                b -> {
                  if (b) {
                    this.browserController.exitSelectMode();
                  }
                });
          }
        } else if (view.getId() == ResourceIds.bottomMore) {
          ArrayList arr = new ArrayList(this.browserController.getSelectedImages());
          if (arr.isEmpty()) {
            ToastUtils.show(this, StringIds.noSelection);
          } else {
            // This popup takes its items from getImageList and sends choices back through
            // onMenuItemClick.
            this.popupWindow = new SelectionMenuPopup(this, this);
            this.popupWindow.showAt(view);
          }
        }
      }
    }
  }

  /**
   * The controller is detached and the shared SelectionCache cleared before the base class tears
   * down.
   */
  @Override
  protected void onDestroy() {
    if (browserController != null) {
      browserController.detach();
    }
    SelectionCache.clear();
    super.onDestroy();
  }

  @OnEvent
  public void onExitAlbum(ExitAlbumEvent event) {
    if (!fromExternal) {
      finish();
    }
  }

  /**
   * Entities without data are ignored; refreshCover then reloads only if the path, orientation or
   * modification time changed.
   */
  @OnEvent
  public void onImageRotate(EntityPosition entityPosition) {
    if (entityPosition.getEntity() == null) {
      return;
    }
    refreshCover();
  }

  /**
   * Repeats parseIntent's external branch for a screen that is already open. It then re-titles the
   * screen, rebuilds the controller and dismisses the popup, choice dialog and loading dialog so
   * that none of them still point at the previous album. A non-external intent only clears
   * fromExternal.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (ExternalGroupHelper.isExternalIntent(intent)) {
      String data = intent.getStringExtra("extra_data");
      groupEntity = ExternalGroupHelper.parseGroup(data);
      if (TextUtils.isEmpty(this.groupEntity.getBucketName())) {
        ToastUtils.show(this, StringIds.albumNotFound);
        finish();
        return;
      }
      if (this.groupEntity.getAlbumId() == 3) {
        VideoAlbumActivity.start(this);
        finish();
        return;
      }
      if (groupEntity.getAlbumId() == 6) {
        AddressAlbumActivity.startWithAd(this);
        finish();
        return;
      }
      updateTitle();
      fromExternal = true;
      switchPresenter(isSelectionAllowed());
      if (this.popupWindow != null) {
        this.popupWindow.onDismiss();
      }
      if (dialog != null) {
        this.dialog.dismiss();
      }
      if (loadingDialog != null) {
        this.loadingDialog.dismiss();
      }
      return;
    }
    fromExternal = false;
  }

  @OnEvent
  public void onSlidingSelect(SelectionState slidingSelectEvent) {
    // Passes the event's index and selected flag to the scroll behavior when one is set.
    if (scrollBehavior != null) {
      scrollBehavior.scrollBy(slidingSelectEvent.getIndex(), slidingSelectEvent.isSelected());
    }
  }

  /**
   * The old controller is detached before the new one is attached to contentLayout, so only one
   * page is ever attached. When the flipper exists, the title bar is restored, and a visible
   * bottom bar is animated out.
   */
  public void switchPresenter(boolean showDate) {
    if (browserController != null) {
      browserController.detach();
    }
    if (showDate) {
      this.browserController =
          new AlbumImageFragment(this, groupEntity, dataType);
    } else {
      this.browserController =
          new GroupImagePage(this, groupEntity, dataType);
    }
    if (this.popupWindow != null) {
      this.popupWindow.onDismiss();
    }
    this.browserController.attach(this.contentLayout);
    if (viewFlipper != null) {
      viewFlipper.setDisplayedChild(0);
      if (hideLayout.getVisibility() == View.VISIBLE) {
        hideLayout.clearAnimation();
        hideLayout.startAnimation(hideAnimation);
      }
    }
  }

  @Override
  public void onImageSelected(ImageEntity entity) {
    // Scrolls the controller to the entity and keeps the value it returns as displayMode.
    this.displayMode = this.browserController.scrollToEntity(entity);
  }

  /**
   * Picks singular or plural strings for each count and joins them with ", ". For example, 1
   * location and 3 webdav give photoCount(1) and videosCount(3); when both are 0, photoCount is
   * used with 0.
   */
  public void updateSubtitle(int locationCount, int webdavCount) {
    String locationMsg = "";
    String webdavMsg = "";
    StringBuilder builder = new StringBuilder();
    if (locationCount > 1) {
      locationMsg = getString(StringIds.photosCount, StringUtils.formatCount(locationCount));
    } else if (locationCount == 1) {
      locationMsg = getString(StringIds.photoCount, StringUtils.formatCount(locationCount));
    }
    if (!TextUtils.isEmpty(locationMsg)) {
      builder.append(locationMsg);
    }
    if (webdavCount > 1) {
      webdavMsg = getString(StringIds.videosCount, StringUtils.formatCount(webdavCount));
    } else if (webdavCount == 1) {
      webdavMsg = getString(StringIds.videoCount, StringUtils.formatCount(webdavCount));
    } else if (webdavCount == 0 && locationCount == 0) {
      webdavMsg = getString(StringIds.photoCount, StringUtils.formatCount(locationCount));
    }
    if (!TextUtils.isEmpty(webdavMsg)) {
      if (builder.length() > 0) {
        builder.append(", ").append(webdavMsg);
      } else {
        builder.append(webdavMsg);
      }
    }
  }
}
