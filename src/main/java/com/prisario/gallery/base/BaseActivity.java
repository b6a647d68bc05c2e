/*
 * Shared base for the gallery's activities. It chooses and requests the media permissions that fit
 * the device's SDK level, shows name-entry dialogs that edit image notes, create groups and rename
 * images, groups and albums, and passes moves into the private space to ImageOperations. Database
 * work runs on AppExecutors.diskIo(). Results return through runOnUiThread, callbacks and
 * ListChangedEvent posts on MainThreadEventBus. The activity tracks its open dialogs and popups so
 * onDestroy can dismiss them, and it sends back presses and touch-downs to a weakly held
 * DismissCallback first. Operations that must wait for storage access are parked in RequestStore
 * under the activity's hash code, then resumed in onResume or onActivityResult.
 */
package com.prisario.gallery.base;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import callbacks.GroupResultCallback;
import app.resources2.StringResourceIds;
import app.gallery.db.DataManager;
import data.MediaRefresher;
import app.dialog.AlbumPickerDialog;
import app.dialog.DialogHelper;
import app.dialog.InputNameDialog;
import app.dialog.RenameDialog;
import app.model.ConfigurationHolder;
import app.model.IndexedEntity;
import events.ListChangedEvent;
import app.model.MainThreadEventBus;
import events.VisualAccessGrantedEvent;
import executor.AppExecutors;
import app.album.AdHelper;
import app.album.AlbumHelper;
import app.album.FeatureSwitch;
import lifecycle.LifecycleHelper;
import action.DialogAction;
import callback.FolderActionListener;
import listeners.RenameSuccessListener;
import callback.GroupPickCallback;
import locale.LanguageHelper;
import app.gallery.ImageOperations;
import app.gallery.ImageOperations.ResultCallback;
import permission.PermissionRequest;
import permission.PermissionUtils;
import popup.DismissCallback;
import rationale.RationaleDialog;
import repository.BucketRepository;
import app.resources.ResourceIds;
import app.resources.StringIds;
import ui.theme.Theme;
import ui.theme.ThemeListener;
import ui.theme.ThemeManager;
import storage.PathUtils;
import storage.StorageAccess;
import skin.ThemeColors;
import ui.AppInitializer;
import base.BaseDialog;
import ui.PopupDialog;
import util.FileUtils;
import util.KeyboardUtils;
import util.RequestStore;
import util.StatusBarUtil;
import util.ToastUtils;
import util.WindowUtils;
import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.GroupParent;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AppState;
import com.lb.library.CollectionUtils;
import com.lb.library.permission.SettingsDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements PermissionUtils.Callback, so permission outcomes arrive in onPermissionResult and
 * requestPermission. Implements ThemeListener, so a theme switch restyles the navigation bar. Many
 * of the list getters below return null here, and subclasses that hold such lists can override
 * them.
 */
public abstract class BaseActivity extends BActivity implements PermissionUtils.Callback, ThemeListener {
   public static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
   /**
    * Static and shared by all instances. onCreatePrepare writes it from the app's
    * targetSdkVersion. Until the first activity is created it stays 0, so getRequiredPermissions
    * then never picks the API 33 media set.
    */
   private static int targetSdk = 0;
   private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
   /**
    * Returned for API 30 to 32, and also on API 33 when targetSdk is below 33. It adds media
    * location to the two storage permissions.
    */
   private static final String[] STORAGE_PERMISSIONS_Q = {
         "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"
   };
   /**
    * Returned only on API 33, and only when targetSdk is 33 or higher.
    */
   private static final String[] MEDIA_PERMISSIONS_33 = {
         "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"
   };
   /**
    * Returned by getRequiredPermissions on API 34 and above. It is the only set that includes the
    * user-selected visual media permission.
    */
   public static final String[] MEDIA_PERMISSIONS_34 = {
         "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
         "android.permission.READ_MEDIA_IMAGES",
         "android.permission.READ_MEDIA_VIDEO",
         "android.permission.ACCESS_MEDIA_LOCATION"
   };
   /**
    * On API 34 and above, these two sets are checked separately. Holding either one counts as
    * enough media access in onPermissionResult, requestPermission and requestStoragePermissions.
    */
   public static final String[] VISUAL_MEDIA_PERMISSION = {"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
   public static final String[] MEDIA_PERMISSIONS_LEGACY = {
         "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"
   };
   /**
    * Read through getDisplayMode. Nothing in this class writes it after the initial 0.
    */
   public int displayMode = 0;
   /**
    * Holds the context as it was before LanguageHelper wrapped it in attachBaseContext.
    */
   public Context baseContext;
   /**
    * Dismissed in onConfigurationChanged whenever it is set.
    */
   protected AlbumPickerDialog loadingDialog;
   /**
    * Created on the first addDialog call. getTopDialog treats the most recently added entry as the
    * top one.
    */
   private List<BaseDialog> activeDialogs;
   private List<PopupDialog> activePopups;
   /**
    * Held weakly, so a registered popup is not kept alive by this activity. After collection,
    * get() returns null and back presses and touches pass through.
    */
   private WeakReference<DismissCallback> dismissCallback;
   /**
    * Holds the listener from the latest ensurePrivateAccess or moveToAlbumWithName call. A move
    * reads it when it completes.
    */
   private BaseActivity.OnDoneListener doneListener;
   /**
    * Shared slot written by showAddPrivacyDialog and by the new-group branch of pickTargetGroup.
    * Whichever runs later replaces the earlier dialog reference.
    */
   private RenameDialog currentDialog;
   private LifecycleHelper lifecycleHelper;
   private boolean enabled = true;

   /**
    * Example: API 34 returns MEDIA_PERMISSIONS_34. API 33 with targetSdk 33 returns
    * MEDIA_PERMISSIONS_33. API 33 with targetSdk 30 returns STORAGE_PERMISSIONS_Q, as does API 30.
    * API 29 returns STORAGE_PERMISSIONS.
    */
   public static String[] getRequiredPermissions() {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         return MEDIA_PERMISSIONS_34;
      } else if (sdk == Build.VERSION_CODES.TIRAMISU && targetSdk >= Build.VERSION_CODES.TIRAMISU) {
         return MEDIA_PERMISSIONS_33;
      } else {
         return sdk >= Build.VERSION_CODES.R ? STORAGE_PERMISSIONS_Q : STORAGE_PERMISSIONS;
      }
   }

   /**
    * Static accessors that let the anonymous listener in pickTargetGroup read and write
    * currentDialog on the outer instance.
    */
   static RenameDialog getCurrentDialog(BaseActivity instance) {
      return instance.currentDialog;
   }

   static void setCurrentDialog(BaseActivity instance, RenameDialog dialog) {
      instance.currentDialog = dialog;
   }

   /**
    * Edits the image's note. The field starts with the current note, or empty when there is none.
    * On confirm, the dialog closes at once and DataManager.renameImage runs on the disk thread.
    * The callback then receives true on the UI thread whether or not any row changed; only the
    * toast text tells the outcomes apart.
    */
   public void showRenameImageDialog(ImageEntity entity, final boolean small, final ResultCallback callback, DialogAction action) {
      final InputNameDialog inputDialog = new InputNameDialog(this, small, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            if (!TextUtils.isEmpty(entity.getNote())) {
               text.setText(entity.getNote());
            } else {
               text.setText("");
            }

            text.setSelectAllOnFocus(true);
            text.setHint(StringIds.noteHint);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(final Dialog dialog, final String newName) {
            dialog.dismiss();
            AppExecutors.diskIo().execute(() -> {
               int rows = DataManager.getInstance().renameImage(entity, newName);
               // A positive row count posts IndexedEntity.of(2) on the bus. Zero rows skips the
               // event but still shows the title-resource toast.
               if (rows > 0) {
                  MainThreadEventBus.getInstance().post(IndexedEntity.of(2));
               }

               ToastUtils.show(BaseActivity.this, rows > 0 ? StringResourceIds.hintResId : StringResourceIds.titleResId);
               BaseActivity.this.runOnUiThread(() -> {
                  if (callback != null) {
                     callback.onResult(true);
                  }
               });
            });
         }
      });
      // Any exception from setButtons or show is swallowed. A failed show leaves no dialog open
      // and never calls the callback.
      try {
         inputDialog.setButtons(action);
         inputDialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * The list is created on first use. The same popup can be added twice, and removePopup removes
    * every identical reference.
    */
   public void addPopup(PopupDialog popup) {
      if (activePopups == null) {
         activePopups = new ArrayList<>();
      }

      activePopups.add(popup);
   }

   /**
    * Shortcut that calls showRenameImagesDialog with no DialogAction.
    */
   public void renameImages(List<ImageEntity> images, final boolean small, final ResultCallback callback) {
      this.showRenameImagesDialog(images, small, callback, null);
   }

   /**
    * Same lazy list pattern as addPopup. Duplicates are kept until removeDialog removes every
    * identical entry.
    */
   public void addDialog(BaseDialog dialog) {
      if (activeDialogs == null) {
         activeDialogs = new ArrayList<>();
      }

      activeDialogs.add(dialog);
   }

   /**
    * Batch version of showRenameImageDialog. The field is pre-filled only when exactly one image
    * is passed and it has a note; otherwise it starts empty. The callback runs on the confirming
    * thread right after the disk task is queued, without waiting for DataManager.renameImages to
    * finish.
    */
   public void showRenameImagesDialog(final List<ImageEntity> images, boolean small, final ResultCallback callback, DialogAction action) {
      InputNameDialog inputDialog = new InputNameDialog(this, small, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            if (images.size() == 1 && !TextUtils.isEmpty(images.get(0).getNote())) {
               text.setText(images.get(0).getNote());
            } else {
               text.setText("");
            }

            text.setSelectAllOnFocus(true);
            text.setHint(StringIds.noteHint);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(final Dialog dialog, final String newName) {
            dialog.dismiss();
            AppExecutors.diskIo().execute(() -> {
               int rows = DataManager.getInstance().renameImages(images, newName);
               if (rows > 0) {
                  MainThreadEventBus.getInstance().post(IndexedEntity.of(2));
               }

               ToastUtils.show(BaseActivity.this, rows > 0 ? StringResourceIds.hintResId : StringResourceIds.titleResId);
            });
            if (callback != null) {
               callback.onResult(true);
            }
         }
      });

      try {
         inputDialog.setButtons(action);
         inputDialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * Clears hide-navigation and immersive-sticky only. A FULLSCREEN flag stays set, and
    * exitFullscreen or exitImmersiveFully clear it.
    */
   public void showSystemBars() {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
   }

   public void showAddPrivacyDialog() {
      // The name field is pre-filled with AlbumHelper.generateUniqueAlbumName, built against
      // AlbumHelper.pendingGroups. A valid name opens AddSelectPrivacyActivity instead of creating
      // anything here.
      RenameDialog dialog = new RenameDialog(this, 2, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            text.setText(AlbumHelper.generateUniqueAlbumName(BaseActivity.this, AlbumHelper.pendingGroups));
            text.setSelectAllOnFocus(true);
            text.setHint(StringIds.enterNameHint);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(Dialog dialogInstance, String inputText) {
            // Validation uses the trimmed text, and AddPrivacyActivity receives it too.
            String trimmedName = inputText.trim();
            // Checks run in order: empty first, then a duplicate in pendingGroups. Both failures
            // keep the dialog open with a toast.
            if (TextUtils.isEmpty(trimmedName)) {
               ToastUtils.show(BaseActivity.this, StringIds.enterNameHint);
            } else if (AlbumHelper.containsBucketNameIn(trimmedName, AlbumHelper.pendingGroups)) {
               ToastUtils.show(BaseActivity.this, StringIds.nameExistsError);
            } else {
               dialogInstance.dismiss();
               AddSelectPrivacyActivity.start(BaseActivity.this, trimmedName);
            }
         }
      });
      // Assigned before show, so currentDialog holds this dialog even if show throws.
      currentDialog = dialog;

      try {
         dialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * Registering a new callback first closes the previous one if it is still showing. At most one
    * popup is tracked through this slot at a time.
    */
   public void setDismissCallback(final DismissCallback callback) {
      if (dismissCallback != null) {
         final DismissCallback previous = this.dismissCallback.get();
         if (previous != null && previous.isShowing()) {
            previous.onDismiss();
         }
      }

      this.dismissCallback = new WeakReference<>(callback);
   }

   /**
    * Gate checked in requestStoragePermissions. An override that returns false skips the storage
    * permission prompt.
    */
   protected boolean isSystemBarsEnabled() {
      return true;
   }

   /**
    * Clears only FULLSCREEN. Hide-navigation and immersive-sticky keep their current state.
    */
   public void exitFullscreen() {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
      decorView.setSystemUiVisibility(uiOptions);
   }

   /**
    * DataManager.addImages runs on the disk thread, and its result is handled on the UI thread. On
    * success, the matching cache entries are dropped, the callback receives true and
    * ListChangedEvent is posted. On failure only a toast is shown and the callback is never
    * called.
    */
   public void addImagesToAlbum(GroupEntity album, final List<?> items, final ResultCallback callback) {
      AppExecutors.diskIo().execute(() -> {
               boolean success = DataManager.getInstance().addImages(album, items);
               BaseActivity.this.runOnUiThread(() -> {
                  if (success) {
                     // Drops every cached AlbumHelper.albums entry that is contained in items. A
                     // null cache or null list skips this.
                     if (AlbumHelper.albums != null && items != null) {
                        CollectionUtils.removeMatching(AlbumHelper.albums, entity -> items.contains(entity));
                     }

                     if (callback != null) {
                        callback.onResult(true);
                     }

                     MainThreadEventBus.getInstance().post(new ListChangedEvent());
                  } else {
                     ToastUtils.show(BaseActivity.this, StringResourceIds.titleResId);
                  }
               });
            }
      );
   }

   /**
    * Does nothing below API 26. Example: with light set to true, the LIGHT_NAVIGATION_BAR bit is
    * ORed into the current flags; with false, only that bit is masked out and every other flag is
    * kept.
    */
   public void setNavigationBar(int color, boolean lightNavigationBar) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.getWindow().setNavigationBarColor(color);
         View root = this.getWindow().getDecorView();
         int uiFlags = root.getSystemUiVisibility();
         uiFlags = lightNavigationBar ? uiFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : uiFlags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
         root.setSystemUiVisibility(uiFlags);
      }
   }

   /**
    * Acts only when shouldApplySystemBarStyle() is true. The current theme must be a ThemeColors
    * instance, because it is cast without a check.
    */
   public void refreshNavigationBar() {
      if (this.shouldApplySystemBarStyle()) {
         WindowUtils.setStatusBarStyle(this, ThemeManager.getInstance().getTheme().isShadowEnabled(), true);
         ThemeColors theme = (ThemeColors)ThemeManager.getInstance().getTheme();
         // The icon shade follows the theme's light mode.
         this.setNavigationBar(Color.TRANSPARENT, theme.isLightMode());
      }
   }

   /**
    * Delegates to moveImagesToGroup with toasts off.
    */
   public void moveImages(List<GroupEntity> groups, ResultCallback callback) {
      this.moveImagesToGroup(groups, false, callback);
   }

   /**
    * On the disk thread, flattenGroupTree expands list, and DataManager.moveImages receives both
    * the original list and the flattened groups. With showToast false, a failure is silent and the
    * callback is not called.
    */
   public void moveImagesToGroup(final List<GroupEntity> list, final boolean showToast, final ResultCallback callback) {
      AppExecutors.diskIo()
            .execute(
                  () -> {
                     List<GroupEntity> groups = AlbumHelper.getInstance().flattenGroupTree(list);
                     boolean success = DataManager.getInstance().moveImages(list, groups);
                     // Skipped for an empty list even on success, because the parent id is read
                     // from list.get(0).
                     if (success && !list.isEmpty()) {
                        if (AlbumHelper.albums != null) {
                           CollectionUtils.removeMatching(AlbumHelper.albums, entity -> list.contains(entity));
                        }

                        List<GroupParent> galleryAlbums = new ArrayList<>();
                        // Only the first entry's parent id goes into this GroupEntity, which is
                        // the single item passed to updateGroups.
                        GroupParent container = new GroupEntity(1);
                        container.setGroupId(list.get(0).getParentId());
                        galleryAlbums.add(container);
                        DataManager.getInstance().updateGroups(galleryAlbums);
                     }

                     this.runOnUiThread(() -> {
                           if (success) {
                              if (callback != null) {
                                 callback.onResult(true);
                              }

                              if (showToast) {
                                 ToastUtils.show(this, StringIds.moveSuccess);
                              }

                              MainThreadEventBus.getInstance().post(new ListChangedEvent());
                           } else if (showToast) {
                              ToastUtils.show(this, StringResourceIds.titleResId);
                           }
                        });
                  }
            );
   }

   /**
    * Loops over copies of both lists, so a dismiss that calls removeDialog or removePopup during
    * the loop does not disturb the iteration. Null lists are skipped.
    */
   public void dismissAllDialogs() {
      if (activeDialogs != null) {
         List<BaseDialog> dialogs = new ArrayList<>(activeDialogs);

         for (BaseDialog dialog : dialogs) {
            dialog.dismiss();
         }
      }

      if (activePopups != null) {
         List<PopupDialog> popups = new ArrayList<>(activePopups);

         for (PopupDialog popup : popups) {
            popup.dismiss();
         }
      }
   }

   /**
    * Matches by reference, not equals, and removes every occurrence of the popup. It does nothing
    * before the first addPopup.
    */
   public void removePopup(PopupDialog popup) {
      if (activePopups != null) {
         Iterator<PopupDialog> iterator = activePopups.iterator();

         while (iterator.hasNext()) {
            PopupDialog currentPopup = iterator.next();
            if (currentPopup == popup) {
               iterator.remove();
            }
         }
      }
   }

   /**
    * Runs the base initialization first, then AppInitializer on the same application.
    */
   @Override
   public void initApplication(Application application) {
      super.initApplication(application);
      new AppInitializer().init(application);
   }

   /**
    * Matches by reference and removes every occurrence, the same way removePopup does.
    */
   public void removeDialog(BaseDialog dialog) {
      if (activeDialogs != null) {
         Iterator<BaseDialog> iterator = activeDialogs.iterator();

         while (iterator.hasNext()) {
            BaseDialog currentDialog = iterator.next();
            if (currentDialog == dialog) {
               iterator.remove();
            }
         }
      }
   }

   /**
    * imagesToDelete is moved, and items is removed from the repository on the disk thread only
    * after success. On failure the listener is not called.
    */
   public void deleteImages(final List<?> items,
                            final List<ImageEntity> imagesToDelete,
                            final OnDoneListener listener,
                            DialogAction... actions
   ) {
      // Passes a null target name, the same target ensurePrivateAccess uses when no groups are
      // pending.
      ImageOperations.moveToPrivateSpace(
            this,
            imagesToDelete,
            null,
            success -> {
               if (success) {
                  // Removal is only queued. The listener runs right after on the callback's
                  // thread, without waiting for BucketRepository to finish.
                  AppExecutors.diskIo().execute(() -> BucketRepository.getInstance().removeImages(items));
                  if (listener != null) {
                     listener.onComplete();
                  }
               }
            },
            actions
      );
   }

   /**
    * Mutates the given entities before the move. Images in the private group get the deleted title
    * and others get their own name. items is removed from the repository only after a successful
    * move.
    */
   public void deleteImagesWithTitle(
         List<?> items, final List<ImageEntity> imagesToDelete, final OnDoneListener onDoneListener, DialogAction... dialogActions
   ) {
      for (ImageEntity image : imagesToDelete) {
         // The display name is set on the caller's own objects, so the change stays even when the
         // move fails.
         if (image.getGroupId() == DataManager.privateGroupId) {
            image.setDisplayName(this.getString(StringIds.deletedTitle));
         } else {
            image.setDisplayName(image.getName());
         }
      }

      ImageOperations.moveToPrivateSpace(
            this,
            imagesToDelete,
            null,
            success -> {
               if (success) {
                  AppExecutors.diskIo().execute(() -> BucketRepository.getInstance().removeImages(items));
                  if (onDoneListener != null) {
                     onDoneListener.onComplete();
                  }
               }
            },
            dialogActions
      );
   }

   /**
    * The listener is stored in doneListener first. With pending groups present, the user chooses a
    * target through pickTargetGroup. Otherwise the images move straight through
    * moveToAlbumWithName with a null target and no bucket removal.
    */
   public void ensurePrivateAccess(List<ImageEntity> images, OnDoneListener listener, final DialogAction... dialogActions) {
      this.doneListener = listener;
      List pendingGroups = AlbumHelper.pendingGroups;
      if (pendingGroups != null && !pendingGroups.isEmpty()) {
         this.pickTargetGroup(images, listener, dialogActions);
      } else {
         this.moveToAlbumWithName(null, images, false, listener, dialogActions);
      }
   }

   /**
    * Same flow as ensurePrivateAccess with no completion listener. Any listener stored earlier in
    * doneListener is cleared.
    */
   public void requestAccess(final List<ImageEntity> images, DialogAction... actions) {
      this.ensurePrivateAccess(images, null, actions);
   }

   /**
    * Code 1999 is the camera request from requestCameraPermission: with the camera granted it
    * opens the camera, otherwise it shows the settings dialog. Code 2000 is the storage request
    * from requestStoragePermissions. Other codes are ignored.
    */
   @Override
   public void onPermissionResult(int requestCode, List<String> permissions) {
      if (requestCode == 1999) {
         if (PermissionUtils.hasPermissions(this, CAMERA_PERMISSIONS)) {
            ImageOperations.openCamera(this);
         } else {
            requestPermission(requestCode, permissions);
         }
      } else if (requestCode == 2000) {
         // On API 34 and above, either the user-selected visual permission or the full legacy
         // media set is enough to post VisualAccessGrantedEvent and reload media.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
               && (
               PermissionUtils.hasPermissions(this, VISUAL_MEDIA_PERMISSION) || PermissionUtils.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY)
         )) {
            MainThreadEventBus.getInstance().post(new VisualAccessGrantedEvent());
            MediaRefresher.getInstance().reloadMedia();
         } else {
            // Every other case needs the full getRequiredPermissions set. If any of it is missing,
            // the settings dialog opens and no reload happens.
            if (!PermissionUtils.hasPermissions(this, getRequiredPermissions())) {
               requestPermission(requestCode, permissions);
               return;
            }

            MediaRefresher.getInstance().reloadMedia();
         }
      }
   }

   /**
    * Clears all three flags that enterImmersiveMode sets.
    */
   public void exitImmersiveFully() {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
      uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
   }

   /**
    * Default hook that returns null. Callers of this and the similar getters below must handle
    * null unless a subclass overrides them.
    */
   public List<ImageEntity> getImageList() {
      return null;
   }

   public List<GroupEntity> getAlbumList() {
      return null;
   }

   public View getContentView() {
      return null;
   }

   public List<ImageEntity> getCheckedItems() {
      return null;
   }

   public List<GroupEntity> getSelectedGroups() {
      return null;
   }

   public List getMenuItems() {
      return null;
   }

   /**
    * Returns displayMode, which is 0 unless a subclass changes the public field.
    */
   public int getDisplayMode() {
      return this.displayMode;
   }

   public List<?> getSelectedEntities() {
      return null;
   }

   /**
    * Keeps the raw context in baseContext, then attaches the LanguageHelper-wrapped one as the
    * activity's base.
    */
   @Override
   protected void attachBaseContext(Context newBase) {
      baseContext = newBase;
      super.attachBaseContext(LanguageHelper.wrapContext(newBase));
   }

   public List<ImageEntity> getPendingImages() {
      return null;
   }

   /**
    * Returns the most recently added dialog. It returns null when none has been added or when
    * reading the list throws.
    */
   public BaseDialog getTopDialog() {
      try {
         return activeDialogs != null && !activeDialogs.isEmpty() ? activeDialogs.get(activeDialogs.size() - 1) : null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Sets hide-navigation and immersive-sticky but leaves the status bar flag untouched.
    */
   public void hideSystemBars() {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
   }

   /**
    * Every non-null event, including a touch-down that only closes a popup, is forwarded to
    * AdHelper.dispatchTouch first.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      if (event != null) {
         AdHelper.dispatchTouch(this, event);
      }

      // A touch down first closes a showing popup and is consumed
      if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && dismissCallback != null) {
         DismissCallback callback = this.dismissCallback.get();
         if (callback != null && callback.isShowing()) {
            callback.onDismiss();
            return true;
         }
      }

      return super.dispatchTouchEvent(event);
   }

   /**
    * Steps run in order: the lifecycle helper is created, then the status bar inset, the ad SDK,
    * the storage permission request, theme registration, the immediate theme application and the
    * bar hiding. rootView comes from BActivity.
    */
   @Override
   protected void onContentViewCreated() {
      super.onContentViewCreated();
      lifecycleHelper = new LifecycleHelper(this);
      if (rootView != null) {
         View statusBarView = rootView.findViewById(ResourceIds.statusBarView);
         if (statusBarView != null) {
            WindowUtils.applyStatusBarInset(statusBarView);
         }
      }

      // The AppState flag makes the ad SDK start at most once while that flag stays set, and
      // embedded activities never start it.
      if (!isEmbedded() && !AppState.getInstance().isAdsInitialized()) {
         AdHelper.initAdSdk(this.getApplicationContext());
         AppState.getInstance().setAdsInitialized(true);
      }

      this.requestStoragePermissions();
      if (this.shouldRegisterCallbacks()) {
         ThemeManager.getInstance().addListener(this);
      }

      // Calls onThemeChanged once with the current theme, so the bars are styled without waiting
      // for a theme change.
      this.onThemeChanged(ThemeManager.getInstance().getTheme());
      if (FeatureSwitch.isFeatureEnabled() || this.isFullscreenEnabled()) {
         this.hideSystemBars();
      }
   }

   /**
    * Passes false, so FULLSCREEN is set without adding immersive-sticky.
    */
   public void enableFullscreen() {
      this.setFullscreenMode(false);
   }

   /**
    * Always leaves FULLSCREEN set, and true also adds IMMERSIVE_STICKY. No flag is ever cleared,
    * so false keeps an existing IMMERSIVE_STICKY in place.
    */
   public void setFullscreenMode(boolean fullscreen) {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      if ((uiOptions & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
         uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      }

      if (fullscreen) {
         uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }

      decorView.setSystemUiVisibility(uiOptions);
   }

   /**
    * Hook read by onContentViewCreated and onWindowFocusChanged. True there hides the system bars.
    */
   public boolean isFullscreenEnabled() {
      return false;
   }

   public boolean isEnabled() {
      return enabled;
   }

   /**
    * Compares by reference with the top activity that AppState reports.
    */
   protected boolean isCurrentActivity() {
      return AppState.getInstance().getTopActivity() == this;
   }

   /**
    * Lets an embedded activity still forward pause and resume to lifecycleHelper.
    */
   public boolean allowsBackground() {
      return false;
   }

   @Override
   public void onThemeChanged(Theme theme) {
      this.refreshNavigationBar();
   }

   /**
    * Read both when registering in onContentViewCreated and when removing in onDestroy. An
    * override should return the same value at both times.
    */
   protected boolean shouldRegisterCallbacks() {
      return true;
   }

   @Override
   protected void onCreatePrepare(Bundle savedInstanceState) {
      // Records targetSdk before anything in this activity can call getRequiredPermissions. Event
      // bus registration also happens before super.onCreatePrepare.
      targetSdk = this.getApplicationInfo().targetSdkVersion;
      LanguageHelper.onActivityCreate(this, savedInstanceState);
      StatusBarUtil.apply(this);
      if (this.shouldRegisterBus()) {
         MainThreadEventBus.getInstance().register(this);
      }

      super.onCreatePrepare(savedInstanceState);
   }

   /**
    * Read in onCreatePrepare and again in onDestroy, so an override's answer should not change
    * between the two calls.
    */
   protected boolean shouldRegisterBus() {
      return false;
   }

   /**
    * Shortcut for showGroupDialog with no DialogAction.
    */
   public void startGroupDialog(GroupEntity entity, List<?> items, GroupResultCallback callback) {
      this.showGroupDialog(entity, items, callback, null);
   }

   @Override
   public void requestPermission(int requestCode, List<String> permissions) {
      // On API 34 and above, a storage request (2000) is dropped when partial or legacy media
      // access is already held, so no settings dialog appears.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && requestCode == 2000
            && (
            PermissionUtils.hasPermissions(this, VISUAL_MEDIA_PERMISSION) || PermissionUtils.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY)
      )) {
         return;
      }

      // Picks a rationale builder by code: two-line for the camera (1999), titled for 2012, simple
      // for everything else. The settings dialog keeps the same request code.
      RationaleDialog.Builder builder;
      if (requestCode == 1999) {
         builder = DialogHelper.createTwoLineBuilder(this);
      } else if (requestCode == 2012) {
         builder = DialogHelper.createTitledBuilder(this);
      } else {
         builder = DialogHelper.createSimpleBuilder(this);
      }

      new SettingsDialog.Builder(this).setRationale(builder).setRequestCode(requestCode).build().show();
   }

   /**
    * Validates the trimmed name for emptiness and against existing bucket names. It then creates
    * the group on the disk thread under entity, caches it, adds the given items to it and reports
    * back on the UI thread.
    */
   public void showGroupDialog(final GroupEntity entity, final List<?> items, final GroupResultCallback callback, DialogAction action) {
      final RenameDialog dialog = new RenameDialog(this, 4, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            text.setText(AlbumHelper.generateUniqueBucketName(BaseActivity.this));
            text.setSelectAllOnFocus(true);
            text.setHint(StringIds.groupNameHint);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(final Dialog dialog, String input) {
            String name = input.trim();
            if (TextUtils.isEmpty(name)) {
               ToastUtils.show(BaseActivity.this, StringIds.groupNameHint);
            } else if (AlbumHelper.containsBucketName(name)) {
               ToastUtils.show(BaseActivity.this, StringIds.nameExistsError);
            } else {
               GroupEntity newGroup = new GroupEntity(1);
               newGroup.setBucketName(input);
               AppExecutors.diskIo().execute(() -> {
                     // A result of -1 counts as failure. The id is still written into newGroup,
                     // but the group is not cached, no items are added, and the dialog stays open
                     // with an error toast.
                     long groupId = DataManager.getInstance().createGroup(newGroup, entity);
                     newGroup.setGroupId((int)groupId);
                     if (groupId != -1L) {
                        if (AlbumHelper.albums != null) {
                           AlbumHelper.albums.add(newGroup);
                        }

                        if (items != null && !items.isEmpty()) {
                           DataManager.getInstance().addImagesToGroup(items, newGroup);
                        }
                     }

                     BaseActivity.this.runOnUiThread(() -> {
                        if (groupId != -1L) {
                           dialog.dismiss();
                           if (callback != null) {
                              callback.onGroupCreated(newGroup);
                           }

                           MainThreadEventBus.getInstance().post(new ListChangedEvent());
                        } else {
                           ToastUtils.show(BaseActivity.this, StringResourceIds.titleResId);
                        }
                     });
                  }
               );
            }
         }
      });

      try {
         dialog.setButtons(action);
         dialog.show();
      } catch (Exception e) {
      }
   }

   /**
    * Opens the camera at once when permission is held. Otherwise it requests it with code 1999,
    * and onPermissionResult continues the flow.
    */
   public void requestCameraPermission() {
      String[] required = CAMERA_PERMISSIONS;
      if (!PermissionUtils.hasPermissions(this, required)) {
         RationaleDialog.Builder builder = DialogHelper.createTitleOnlyBuilder(this);
         PermissionUtils.request(new PermissionRequest.Builder(this, 1999, required).setRationale(builder).build());
      } else {
         ImageOperations.openCamera(this);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Codes 2 and 3 skip this block and reach the plain refresh at the end. Code 4 refreshes
      // only with RESULT_OK. Code 1 calls refreshAll whatever the result. Any other code returns
      // without refreshing.
      if (requestCode != 3 && requestCode != 2) {
         if (requestCode == 4 && resultCode == RESULT_OK) {
            MediaRefresher.getInstance().refresh();
            return;
         }

         if (requestCode == 1) {
            MediaRefresher.getInstance().refreshAll();
            return;
         }

         // Continue a stored operation once all-files access is granted
         if (requestCode == 2005 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // Resumes only a mode-1 request stored under this activity's hash code, and only once
            // all-files access is granted. Exceptions from resuming are swallowed.
            PendingRequest request = (PendingRequest) RequestStore.get(String.valueOf(this.hashCode()), true);
            if (request != null && request.mode == 1) {
               try {
                  // A mode-1 request keeps its single DialogAction in slot 0 of the actions array,
                  // and that action is passed here with a copy of the image list.
                  ImageOperations.resumeOperation(this, new ArrayList<>(PendingRequest.getImages(request)),
                        PendingRequest.getCallback(request), PendingRequest.getListeners(request)[0]);
               } catch (Exception e) {
               }
            }
         }
         return;
      }

      MediaRefresher.getInstance().refresh();
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      // The configuration event is posted before the language update and before super runs. The
      // loading dialog is then dismissed, and a failure to dismiss is ignored.
      MainThreadEventBus.getInstance().post(ConfigurationHolder.of(configuration));
      LanguageHelper.onConfigurationChanged(this, configuration);
      super.onConfigurationChanged(configuration);
      BaseDialog dialog = loadingDialog;
      if (dialog != null) {
         try {
            dialog.dismiss();
         } catch (Exception e) {
         }
      }
   }

   @Override
   protected void onDestroy() {
      // Unregisters using the same hooks that controlled registration. Tracked dialogs and popups
      // are dismissed before super.onDestroy.
      LanguageHelper.onActivityDestroy(this);
      if (this.shouldRegisterBus()) {
         MainThreadEventBus.getInstance().unregister(this);
      }

      if (this.shouldRegisterCallbacks()) {
         ThemeManager.getInstance().removeListener(this);
      }

      this.dismissAllDialogs();
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes a showing popup and consumes the key. Otherwise the key goes to the normal
      // handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && dismissCallback != null) {
         DismissCallback callback = this.dismissCallback.get();
         if (callback != null && callback.isShowing()) {
            callback.onDismiss();
            return true;
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // lifecycleHelper is null until onContentViewCreated runs. Embedded activities forward only
      // when allowsBackground() is true. onResume uses the same rule.
      if (lifecycleHelper != null && (!isEmbedded() || this.allowsBackground())) {
         lifecycleHelper.onPause();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Lets the base class handle the result first, then hands it to PermissionUtils with this
      // activity as the callback.
      PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
   }

   @Override
   protected void onResume() {
      LanguageHelper.onActivityResume(this);
      super.onResume();
      if (lifecycleHelper != null && (!isEmbedded() || this.allowsBackground())) {
         lifecycleHelper.onResume();
      }

      try {
         // Resumes only a mode-0 request. It is removed from the store once found, even if storage
         // is not ready and the move did not run. Mode-1 requests are left for onActivityResult.
         PendingRequest request = (PendingRequest) RequestStore.get(String.valueOf(this.hashCode()), false);
         if (request != null && request.mode == 0) {
            if (ImageOperations.isStorageReady()) {
               ImageOperations.moveToPrivateSpace(this, new ArrayList<>(PendingRequest.getImages(request)), request.tag,
                     PendingRequest.getCallback(request), PendingRequest.getListeners(request));
            }

            RequestStore.remove(String.valueOf(this.hashCode()));
         }
      } catch (Exception e) {
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Runs on both focus gain and focus loss, so the bars are hidden again whenever focus
      // changes.
      if (FeatureSwitch.isFeatureEnabled() || this.isFullscreenEnabled()) {
         this.hideSystemBars();
      }
   }

   /**
    * Shows the options dialog. Creating a new group opens a name dialog and then moves with bucket
    * removal. Choosing an existing group moves into it by bucket name, with no removal.
    */
   public void pickTargetGroup(final List<ImageEntity> images, final OnDoneListener listener, final DialogAction... actions) {
      DialogHelper.showOptionsDialog(this, images, listener, actions, new GroupPickCallback() {
         @Override
         public void onNewGroup() {
            BaseActivity.setCurrentDialog(
                  BaseActivity.this, new RenameDialog(BaseActivity.this, 2, new FolderActionListener() {
               @Override
               public void setupInput(EditText text) {
                  text.setText(AlbumHelper.generateUniqueAlbumName(BaseActivity.this, AlbumHelper.pendingGroups));
                  text.setSelectAllOnFocus(true);
                  text.setHint(StringIds.enterNameHint);
                  KeyboardUtils.showKeyboard(text, BaseActivity.this);
               }

               @Override
               public void onConfirm(Dialog dialogInstance, String inputText) {
                  String trimmedName = inputText.trim();
                  if (TextUtils.isEmpty(trimmedName)) {
                     ToastUtils.show(BaseActivity.this, StringIds.enterNameHint);
                  } else if (AlbumHelper.containsBucketNameIn(trimmedName, AlbumHelper.pendingGroups)) {
                     ToastUtils.show(BaseActivity.this, StringIds.nameExistsError);
                  } else {
                     dialogInstance.dismiss();
                     // removeBucket is true only on this path, so BucketRepository.removeBucket
                     // gets this trimmed name after a successful move.
                     moveToAlbumWithName(trimmedName, images, true, listener, actions);
                  }
               }
            })
            );

            try {
               getCurrentDialog(BaseActivity.this).setButtons(actions);
               getCurrentDialog(BaseActivity.this).show();
            } catch (Exception e) {
            }
         }

         @Override
         public void onGroupSelected(GroupEntity group) {
            String bucketName;
            // A null group, or one whose album id is 100, moves with a null target name. That
            // matches the move ensurePrivateAccess makes when no groups are pending.
            if (group != null && group.getAlbumId() != 100) {
               bucketName = group.getBucketName();
            } else {
               bucketName = null;
            }

            moveToAlbumWithName(bucketName, images, false, listener, actions);
         }
      });
   }

   /**
    * For albums, the name clash is checked by path on the disk thread, then the rename runs
    * through renameAlbumFolder. For groups, the clash is checked by bucket name and renamed in the
    * database. The dialog closes only when at least one row changed.
    */
   public void showGroupNameDialog(final GroupEntity entity, DialogAction action, final RenameSuccessListener renameListener) {
      final RenameDialog dialog = new RenameDialog(this, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            text.setHint(entity.isAlbum() ? StringIds.albumNameHint : StringIds.groupNameHint);
            text.setText(entity.getBucketName());
            text.setSelectAllOnFocus(true);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(final Dialog dialog, String input) {
            final String name = input.trim();
            final boolean isAlbum = entity.isAlbum();
            if (TextUtils.isEmpty(name)) {
               ToastUtils.show(BaseActivity.this, isAlbum ? StringIds.albumNameHint : StringIds.groupNameHint);
            } else if (!isAlbum && AlbumHelper.containsBucketName(name)) {
               ToastUtils.show(BaseActivity.this, StringIds.nameExistsError);
            } else if (isAlbum) {
               AppExecutors.diskIo().execute(() -> {
                     // Builds the candidate path with PathUtils.join from getAlbumPath() and the
                     // name. A clash shows a toast and leaves the dialog open.
                     String newPath = PathUtils.join(entity.getAlbumPath(), name);
                     if (AlbumHelper.containsAlbumPath(newPath)) {
                        ToastUtils.show(BaseActivity.this, StringIds.nameExistsError);
                     } else {
                        BaseActivity.this.runOnUiThread(() -> {
                              dialog.dismiss();
                              Dialog loadingDialog = null;
                              // A loading dialog appears only below API 30 or when
                              // StorageAccess.isManager() is true. Otherwise the reference stays
                              // null and the dismissal below is skipped.
                              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || StorageAccess.isManager()) {
                                 loadingDialog = DialogHelper.createLoadingDialog(BaseActivity.this);
                              }

                              final Dialog finalLoadingDialog = loadingDialog;
                              ImageOperations.renameAlbumFolder(BaseActivity.this, entity, name, action, success -> {
                                       if (success && renameListener != null) {
                                          renameListener.onSuccess(name);
                                       }

                                       if (finalLoadingDialog != null) {
                                          finalLoadingDialog.dismiss();
                                       }
                                    }
                              );
                           }
                        );
                     }
                  }
               );
            } else {
               AppExecutors.diskIo().execute(() -> {
                     int updated = DataManager.getInstance().renameGroup(entity, name);
                     // With zero rows updated, nothing is posted, no toast appears and the dialog
                     // stays open.
                     if (updated > 0) {
                        MainThreadEventBus.getInstance().post(new ListChangedEvent());
                        BaseActivity.this.runOnUiThread(() -> {
                              if (renameListener != null) {
                                 renameListener.onSuccess(name);
                              }

                              dialog.dismiss();
                           }
                        );
                     }
                  }
               );
            }
         }
      });
      // Unlike most of the other dialog helpers, setButtons and show are not wrapped in try/catch
      // here, so exceptions reach the caller.
      dialog.setButtons(action);
      dialog.show();
   }

   public void showGroupNameDialogSimple(GroupEntity entity, RenameSuccessListener renameListener) {
      this.showGroupNameDialog(entity, null, renameListener);
   }

   /**
    * The field starts with FileUtils.getBaseName of the file path, with the text selected. An
    * empty trimmed name shows a toast. Otherwise the dialog closes only when
    * ImageOperations.renameImage returns true.
    */
   public void showImageNameDialog(ImageEntity entity, DialogAction action, final ResultCallback callback) {
      RenameDialog dialog = new RenameDialog(this, new FolderActionListener() {
         @Override
         public void setupInput(EditText text) {
            text.setText(FileUtils.getBaseName(entity.getFilePath()));
            text.selectAll();
            text.setHint(entity.isVideo() ? StringIds.videoNameHint : StringIds.imageNameHint);
            KeyboardUtils.showKeyboard(text, BaseActivity.this);
         }

         @Override
         public void onConfirm(Dialog dialog, String input) {
            String name = input.trim();
            if (TextUtils.isEmpty(name)) {
               ToastUtils.showText(BaseActivity.this, BaseActivity.this.getString(StringIds.nameRequired));
            } else if (ImageOperations.renameImage(BaseActivity.this, entity, input, action, callback)) {
               dialog.dismiss();
            }
         }
      });
      dialog.setButtons(action);
      dialog.show();
   }

   /**
    * Shortcut for showImageNameDialog with no DialogAction.
    */
   public void showImageNameDialogSimple(ImageEntity entity, ResultCallback callback) {
      this.showImageNameDialog(entity, null, callback);
   }

   protected void requestStoragePermissions() {
      int sdk = Build.VERSION.SDK_INT;
      // Example: on API 34 with only the user-selected visual permission held, nothing is
      // requested. On API 30 or higher when StorageAccess.isManager() is true, nothing is
      // requested either. On API 29 without storage permissions, request 2000 goes out for
      // STORAGE_PERMISSIONS, provided isSystemBarsEnabled() is true.
      if (sdk < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            || !PermissionUtils.hasPermissions(this, VISUAL_MEDIA_PERMISSION) && !PermissionUtils.hasPermissions(this, MEDIA_PERMISSIONS_LEGACY)) {
         if (sdk < Build.VERSION_CODES.R || !StorageAccess.isManager()) {
            String[] permissions = getRequiredPermissions();
            if (!PermissionUtils.hasPermissions(this, permissions) && this.isSystemBarsEnabled()) {
               PermissionUtils.request(new PermissionRequest.Builder(this, 2000, permissions).setRationale(
                     DialogHelper.createBuilderWithCancel(this)
               ).build());
            }
         }
      }
   }

   /**
    * Builds a mode-1 request that keeps its one action in slot 0 of the default four-slot array.
    * Keyed by hashCode, it replaces any pending request of this activity.
    */
   public void storePendingImageRequest(List<ImageEntity> images, ResultCallback callback, DialogAction action) {
      PendingRequest request = new PendingRequest(1);
      PendingRequest.setImages(request, images);
      PendingRequest.setCallback(request, callback);
      PendingRequest.getListeners(request)[0] = action;
      RequestStore.put(String.valueOf(this.hashCode()), request);
   }

   /**
    * Builds a mode-0 request that replaces the default action array with the caller's array. It
    * shares the same key, so a later store overwrites an earlier one.
    */
   public void storePendingRequest(List<ImageEntity> images, String tag, ResultCallback callback, DialogAction[] actions) {
      PendingRequest request = new PendingRequest(0);
      PendingRequest.setImages(request, images);
      request.tag = tag;
      PendingRequest.setCallback(request, callback);
      PendingRequest.setListeners(request, actions);
      RequestStore.put(String.valueOf(this.hashCode()), request);
   }

   public void onImageSelected(ImageEntity entity) {
   }

   /**
    * Sets hide-navigation, fullscreen and immersive-sticky together. exitImmersiveFully clears all
    * three.
    */
   public void enterImmersiveMode() {
      View decorView = this.getWindow().getDecorView();
      int uiOptions = decorView.getSystemUiVisibility();
      uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
   }

   /**
    * The listener is stored in doneListener and read only when the move completes. Another
    * call before completion replaces it, and the later listener is the one that runs. With
    * removeBucket set, the target bucket is removed on the disk thread after a successful move. On
    * failure nothing is called.
    */
   public void moveToAlbumWithName(
         final String targetAlbum, final List<ImageEntity> images, final boolean removeBucket, final OnDoneListener listener, DialogAction... actions
   ) {
      this.doneListener = listener;
      ImageOperations.moveToPrivateSpace(
            this,
            images,
            targetAlbum,
            success -> {
               if (success) {
                  if (removeBucket) {
                     // In the shown callers, removeBucket is true only from pickTargetGroup's
                     // new-group path, where targetAlbum is a non-empty trimmed name.
                     AppExecutors.diskIo().execute(() -> BucketRepository.getInstance().removeBucket(targetAlbum));
                  }

                  if (this.doneListener != null) {
                     this.doneListener.onComplete();
                  }
               }
            },
            actions
      );
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Holder for an operation parked in RequestStore. Images, callback and actions go through the
    * static helpers, while tag and mode are read directly by package code.
    */
   public static class PendingRequest {
      String tag;
      private List<ImageEntity> images;
      private ResultCallback callback;
      // 0: resumed in onResume, 1: resumed after all-files access is granted
      int mode;
      private DialogAction[] actions;

      public PendingRequest(int mode) {
         this.mode = mode;
         // Starts with four empty action slots. Mode 1 fills slot 0, and mode 0 replaces the whole
         // array.
         this.actions = new DialogAction[4];
      }

      static ResultCallback getCallback(final PendingRequest request) {
         return request.callback;
      }

      static DialogAction[] getListeners(final PendingRequest request) {
         return request.actions;
      }

      static List getImages(PendingRequest request) {
         return request.images;
      }

      static void setCallback(PendingRequest request, ResultCallback callback) {
         request.callback = callback;
      }

      static void setListeners(final PendingRequest request, DialogAction[] actions) {
         request.actions = actions;
      }

      static void setImages(PendingRequest request, List images) {
         request.images = images;
      }
   }

   /**
    * Called only after a successful private-space move. A failed move never calls it.
    */
   public interface OnDoneListener {
      void onComplete();
   }
}
