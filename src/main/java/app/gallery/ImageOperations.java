package app.gallery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.model.EmptyHolderThird;
import app.model.EntityPosition;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.model.RotationChangedEvent;

import app.gallery.db.DataManager;
import app.gallery.db.EntityMapper;

import app.imageload.ImageLoader;

import app.resources.StringIds;
import app.resources2.StringResourceIds;

import app.album.AdHelper;
import app.album.AlbumHelper;
import app.album.MediaStubs;

import app.dialog.ColorCountDialog;
import app.dialog.DialogHelper;
import app.dialog.PreviewMenuDialog;

import action.DialogAction;
import action.DialogCallback;
import action.WallpaperOptionListener;

import executor.AppExecutors;

import repository.BucketRepository;

import player.PlayerController;

import util.FileUtils;
import util.PackageUtils;
import util.RomUtils;
import util.ToastUtils;

import appwall.AppWallManager;

import wallui.GiftLauncher;

import fileop.DeleteOperation;
import fileop.FileTask;
import fileop.MoveOperation;
import fileop.Operation;
import fileop.RenameOperation;

import opdelegate.OperationDelegate;

import opsource.FileSource;
import opsource.ProgressListener;

import opqueue.OperationQueue;
import opqueue.PathRecorder;

import storage.PathUtils;
import storage.StorageAccess;
import filesystem.TargetPaths;

import rotation.RotateHelper;

import space.SpaceUtils;

import lock.LockSettings;

import permission.PermissionUtils;

import editor.EditorLauncher;

import imagejob.BitmapJob;

import com.prisario.appwall.GiftEntity;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for image operations (move, copy, delete, recycle, privacy, rename,
 * rotate, edit, share and related intents).
 */
public abstract class ImageOperations {

    /**
     * Callback interface for reporting operation results.
     */
    public interface ResultCallback {
        /**
         * Each operation decides what counts as success: some report true when any item succeeded,
         * others only when every item did.
         */
        void onResult(boolean success);
    }

    // ========== File Operations ==========

    /**
     * Move images to a target group/folder.
     *
     * @param activity The activity initiating the operation
     * @param images   List of images to move
     * @param group    Target group to move images to
     * @param callback Callback with operation result
     */
    public static void moveToGroup(BaseActivity activity, List<ImageEntity> images, 
            GroupEntity group, ResultCallback callback) {
        // When canMoveTo refuses, nothing is queued and the callback is never called.
        if (!EntityTextHelper.canMoveTo(activity, images, group.getAlbumPath())) {
            return;
        }
        // An existing directory path is used as is; any other path gets a trailing separator, e.g.
        // "/sdcard/Pictures/New" becomes "/sdcard/Pictures/New/".
        String targetDir = new java.io.File(group.getAlbumPath()).isDirectory() ? group.getAlbumPath() : group.getAlbumPath() + java.io.File.separator;
        // The boolean marks the task as a copy; false here moves, copyToGroup passes true.
        ImageMoveTask task = new ImageMoveTask(activity, images, group, targetDir, false, callback);
        task.start();
    }

    /**
     * Copy images to a target group/folder.
     *
     * @param activity The activity initiating the operation
     * @param images   List of images to copy
     * @param group    Target group to copy images to
     * @param callback Callback with operation result
     */
    public static void copyToGroup(BaseActivity activity, List<ImageEntity> images,
            GroupEntity group, ResultCallback callback) {
        // Same guard as moveToGroup: a refused target queues nothing and leaves the callback
        // uncalled.
        if (!EntityTextHelper.canMoveTo(activity, images, group.getAlbumPath())) {
            return;
        }
        String targetDir = new java.io.File(group.getAlbumPath()).isDirectory() ? group.getAlbumPath() : group.getAlbumPath() + java.io.File.separator;
        ImageMoveTask task = new ImageMoveTask(activity, images, group, targetDir, true, callback);
        task.start();
    }

    /**
     * Show move/copy chooser dialog and execute the operation.
     *
     * @param activity    The activity initiating the operation
     * @param images      List of images to move/copy
     * @param group       Target group
     * @param shouldFinish Whether to finish activity on success
     */
    public static void chooseMoveOrCopy(BaseActivity activity, List<ImageEntity> images,
            GroupEntity group, boolean shouldFinish) {
        // Checked before the dialog so an invalid target is never offered the choice.
        if (!EntityTextHelper.canMoveTo(activity, images, group.getAlbumPath())) {
            return;
        }

        // The dialog shows the item count and the target bucket name; its lambda receives true
        // when copy is chosen.
        ColorCountDialog dialog = new ColorCountDialog(activity, images.size(),
                group.getBucketName(), isCopy -> {
            if (isCopy) {
                copyToGroup(activity, images, group, success -> {
                    // The activity ends with RESULT_OK only on a reported success and when
                    // shouldFinish is set; a failure leaves it open.
                    if (success && shouldFinish) {
                        activity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(activity);
                    }
                });
            } else {
                moveToGroup(activity, images, group, success -> {
                    if (success && shouldFinish) {
                        activity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Show the move/copy chooser and finish the activity on success.
     */
    public static void moveToGroupAndFinish(BaseActivity activity, List<ImageEntity> images,
            GroupEntity group) {
        chooseMoveOrCopy(activity, images, group, true);
    }

    // ========== Delete Operations ==========

    /**
     * Delete images with permission check first.
     */
    public static void deleteImages(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback) {
        // No dialog actions are passed, so auto-continue is never set by this path.
        deleteImagesChecked(activity, images, callback, null);
    }

    /**
     * Delete images with permission check first and custom dialog actions.
     *
     * @param activity  The activity initiating the operation
     * @param images    List of images to delete
     * @param callback  Callback with operation result
     * @param action    Custom dialog actions
     */
    public static void deleteImagesChecked(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback, DialogAction action) {
        // On Android 11+ without all-files access, batches larger than 1000 items
        // are kept pending while access is requested; smaller ones are deleted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StorageAccess.hasAllFilesAccess()) {
            if (images.size() > 1000) {
                // The images, callback and action are kept on the activity while all-files access
                // is requested; nothing is deleted on this call.
                activity.storePendingImageRequest(images, callback, action);
                StorageAccess.requestAllFilesAccess(activity, 2005,
                        action != null && action.isAutoContinue());
                return;
            }
            // Exactly 1000 items still counts as small; no confirmation dialog is shown on this
            // branch.
            executeDelete(activity, images, callback, action);
            return;
        }

        // Show multi-select delete dialog; delete directly or move to the recycle bin
        DialogHelper.showMultiSelectDialog(activity, images, callback, action, v -> {
            // Reaching the dialog means the Android 11+ clause of needsStoragePermission was false
            // just above, so direct deletion here normally follows from recycleDays being 0 or
            // free space of at most 50,000,000 bytes.
            if (needsStoragePermission()) {
                executeDelete(activity, images, callback, action);
            } else {
                // Otherwise items go to the recycle bin; a list holding any private item takes the
                // bucket-repository branch inside moveImagesToTrash.
                moveImagesToTrash(activity, images, callback, action);
            }
        });
    }

    /**
     * Delete images via the alternative confirmation dialog.
     */
    public static void deleteImagesSilently(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback) {
        deleteImagesSilentWithOptions(activity, images, callback, null);
    }

    /**
     * Delete images via the alternative confirmation dialog, with custom dialog actions.
     *
     * @param activity  The activity initiating the operation
     * @param images    List of images to delete
     * @param callback  Callback with operation result
     * @param action    Custom dialog actions
     */
    public static void deleteImagesSilentWithOptions(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback, DialogAction action) {
        DialogHelper.showMultiSelectAlt(activity, images, callback, action, v -> {
            // The dialog actions apply only to the dialog; executeDelete receives null, so
            // auto-continue is not set for the deletion itself.
            executeDelete(activity, images, callback, null);
        });
    }

    // ========== Privacy Space Operations ==========

    /**
     * Update the privacy state of images in the background.
     *
     * @param context   Application context
     * @param images    List of images to update
     * @param isPrivate Whether to mark as private
     * @return true if operation was initiated
     */
    public static boolean updatePrivacyInBackground(Context context,
            List<ImageEntity> images, boolean isPrivate) {
        // Returns true at once; the update, toast and event run later on the executor thread.
        AppExecutors.getExecutor().execute(() -> {
            int count = DataManager.getInstance().updatePrivacy(images, isPrivate);
            ToastUtils.showShort(context, isPrivate ? StringIds.privacy_on : StringIds.privacy_off);
            // The toast appears even when no row changed; the refresh event is posted only for a
            // positive count.
            if (count > 0) {
                MainThreadEventBus.getInstance().post(IndexedEntity.of(1));
            }
        });
        return true;
    }

    /**
     * Move images to private space.
     *
     * Redirects to SetPasswordActivity if no password is set. On success either
     * shows PreviewMenuDialog or a toast.
     *
     * @param activity   The activity initiating the operation
     * @param images     List of images to move to private space
     * @param targetPath Private folder name, applied when not empty
     * @param callback   Callback with operation result
     * @param actions    Optional dialog actions
     * @return true if operation was initiated, false if user needs to set password
     */
    public static boolean moveToPrivateSpace(BaseActivity activity,
            List<ImageEntity> images, String targetPath,
            ResultCallback callback, DialogAction... actions) {
        // Check if password is set - if not, redirect to SetPasswordActivity
        if (!hasPasswordSet()) {
            // The whole request, callback and actions included, is stored on the activity while a
            // password is set; nothing is moved and false is returned.
            activity.storePendingRequest(images, targetPath, callback, actions);
            SetPasswordActivity.open(activity);
            return false;
        }

        // Build move operations for each image
        List<Operation> tasks = new ArrayList<>();
        for (ImageEntity image : images) {
            tasks.add(new MoveOperation(image));
        }

        FileTask processTask = new FileTask(activity, tasks);
        // Only the first DialogAction decides auto-continue; the full array is later handed to
        // PreviewMenuDialog.
        if (actions != null && actions.length >= 1) {
            processTask.setAutoContinue(actions[0].isAutoContinue());
        }
        processTask.setRequestAccess(true);

        // Set delegate to handle file operations
        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context context, Operation task, boolean success) {
                if (success) {
                    ImageEntity img = (ImageEntity) task.getData();
                    // Captured before setDataPath so the original location can be saved and
                    // removed from PathRecorder afterwards.
                    String oldPath = img.getDataPath();
                    PlayerController.getInstance().onItemRemoved(img.getId(), img);
                    // The item leaves the main database first; the bucket repository then receives
                    // it with the private path, the original path and the private time.
                    DataManager.getInstance().delete(img);
                    // The original path is what a later restore targets through
                    // TargetPaths.forRestore.
                    img.setOriginalPath(oldPath);
                    img.setPrivateTime(System.currentTimeMillis());
                    img.setDataPath(img.getTargetPath());
                    // A null or empty targetPath leaves the entity's private folder unchanged.
                    if (!TextUtils.isEmpty(targetPath)) {
                        img.setPrivateFolder(targetPath);
                    }
                    BucketRepository.getInstance().insert(img);
                    PathRecorder.getInstance().add(img.getTargetPath());
                    PathRecorder.getInstance().remove(oldPath);
                }
            }

            @Override
            public void onPrepare(Context context, Operation task) {
                ImageEntity img = (ImageEntity) task.getData();
                // The target is computed per item just before its move; images and videos pass
                // different type codes to TargetPaths.forPrivate.
                img.setTargetPath(TargetPaths.forPrivate(context, img.getDataPath(), img.isImage() ? 1 : 3));
            }
        });

        // Set result callback to show result toast and handle UI
        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    // Success means at least one item moved, not all of them.
                    callback.onResult(successCount > 0);
                }

                if (successCount > 0) {
                    // A disabled activity, or one already in the privacy area, gets a toast
                    // instead of the preview menu dialog.
                    if (!activity.isEnabled() || activity instanceof BasePrivacyActivity) {
                        ToastUtils.showShort(activity, StringIds.private_success);
                    } else {
                        PreviewMenuDialog dialog = new PreviewMenuDialog(activity);
                        dialog.setActions(actions);
                        dialog.show();
                    }
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(6));
                } else {
                    ToastUtils.showShort(activity, StringIds.operation_failed);
                }
            }
        });

        // Execute the task
        OperationQueue.getInstance().enqueue(processTask);
        return true;
    }

    // ========== Rename Operations ==========

    /**
     * Rename an image.
     *
     * @param context   Application context
     * @param image     Image to rename
     * @param newName   New filename (without extension)
     * @param action    Dialog actions
     * @param callback  Callback with operation result
     * @return true if operation was initiated
     */
    public static boolean renameImage(Context context, ImageEntity image,
            String newName, DialogAction action, ResultCallback callback) {
        // Starts with access requests off; renameImageWithMediaScan may retry with them on.
        return renameImageWithMediaScan(context, image, newName, false, action, callback);
    }

    /**
     * Rename an image; on Android 11+ a failed attempt is retried once with access request.
     *
     * @param context        Application context
     * @param image          Image to rename
     * @param newName        New filename (without extension)
     * @param requestAccess  Whether to request access for the operation
     * @param action         Dialog actions
     * @param callback       Callback with operation result
     * @return true if operation was initiated
     */
    public static boolean renameImageWithMediaScan(Context context, ImageEntity image,
            String newName, boolean requestAccess, DialogAction action,
            ResultCallback callback) {
        // A one-element array so the cancel and result lambdas share a mutable flag; it is set
        // only when the attempt is cancelled.
        boolean[] cancelled = new boolean[]{false};
        // Holds the extension of the current file from FileUtils.getExtension; it is appended to
        // newName to build the path checked for a clash.
        String extension = FileUtils.getExtension(image.getDataPath(), true);
        String newPath = new java.io.File(image.getDataPath()).getParent() +
                java.io.File.separator + newName + extension;

        // A clash stops before any task is queued: the callback is not called and false is
        // returned. A name that differs only in case names the same file on case-insensitive
        // storage, so it is no clash.
        if (new java.io.File(newPath).exists() && !(newPath.equalsIgnoreCase(image.getDataPath())
                && !newPath.equals(image.getDataPath()))) {
            ToastUtils.showShort(context, StringIds.file_exists);
            return false;
        }

        List<Operation> tasks = new ArrayList<>();
        // The task's destination comes from PathUtils.renamePath, built separately from the path
        // used for the clash check.
        image.setTargetPath(PathUtils.renamePath(image.getDataPath(), newName));
        tasks.add(new RenameOperation(image));

        FileTask processTask = new FileTask(context, tasks);
        if (action != null) {
            processTask.setAutoContinue(action.isAutoContinue());
        }

        // Set delegate to handle rename operations
        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context ctx, Operation task, boolean success) {
                if (success) {
                    ImageEntity img = (ImageEntity) task.getData();
                    String originalPath = img.getDataPath();
                    // The entity takes the new path first; the database rename is then given the
                    // original path to find the old row.
                    img.setDataPath(img.getTargetPath());
                    DataManager.getInstance().rename(img, originalPath);
                    MediaStubs.onRenamed(originalPath, img.getDataPath());
                    PathRecorder.getInstance().rename(originalPath, img.getTargetPath());
                    EntityTextHelper.onPathChanged(img.getDataPath());
                    String[] paths = new String[]{img.getDataPath()};
                    // After the scan the media id is replaced with the id of the new MediaStore
                    // entry, but only when the scanned path still matches the entity.
                    MediaScannerConnection.scanFile(ctx, paths,
                            null, (path, uri) -> {
                        if (uri != null && path.equals(img.getDataPath())) {
                            img.setMediaId(ContentUris.parseId(uri));
                        }
                    });
                }
            }

            @Override
            public void onPrepare(Context context, Operation task) {
                // No preparation needed for a rename
            }
        });

        // True on the retried attempt, letting FileTask request access where the first try ran
        // without it.
        processTask.setRequestAccess(requestAccess);
        processTask.setOnCancel(() -> {
            // Marks this attempt as cancelled so the result listener does not start a retry.
            cancelled[0] = true;
        });

        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    // Reported on every attempt: a failed first try reports false before the retry
                    // runs, and the retry reports again.
                    callback.onResult(successCount > 0);
                }

                if (successCount > 0) {
                    ToastUtils.showText(context, context.getString(StringIds.rename_success));
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(2));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !requestAccess && !cancelled[0]) {
                    // Retry once with access request on Android 11+
                    renameImageWithMediaScan(context, image, newName, true, action, callback);
                } else {
                    ToastUtils.showText(context, context.getString(StringIds.rename_failed));
                }
            }
        });

        OperationQueue.getInstance().enqueue(processTask);
        return true;
    }

    // ========== Folder Operations ==========

    /**
     * Rename the album folder of a group and rescan its files.
     *
     * @param context   Application context
     * @param group     Group whose folder is renamed
     * @param filename  New folder name
     * @param action    Dialog actions
     * @param callback  Callback with operation result
     */
    public static void renameAlbumFolder(Context context, GroupEntity group,
            String filename, DialogAction action, ResultCallback callback) {
        List<Operation> tasks = new ArrayList<>();
        
        // Renames the group's album folder to the path built by PathUtils.renameFolder.
        String path = group.getAlbumPath();
        String newPath = PathUtils.renameFolder(path, filename);

        // Source describing the folder and its new path
        class EmptyImageData implements FileSource {
            @Override
            public String getTargetPath() { return newPath; }

            @Override
            public String getPath() { return path; }

            @Override
            public String getMimeType() { return ""; }

            @Override
            public android.net.Uri getUri(int index) { return null; }
        }

        // The folder is wrapped as a FileSource with old and new paths, an empty MIME type and no
        // URIs, so RenameOperation can act on it without an ImageEntity.
        tasks.add(new RenameOperation(new EmptyImageData()));

        FileTask processTask = new FileTask(context, tasks);
        if (action != null) {
            processTask.setAutoContinue(action.isAutoContinue());
        }

        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context ctx, Operation task, boolean success) {
                if (success) {
                    // Scan the files of the renamed folder
                    List<String> paths = AlbumHelper.getFolderImages(
                            group, newPath, filename);
                    // After the folder moves, its files are listed under the new path and
                    // rescanned so MediaStore records them there; no scan callback is used.
                    MediaScannerConnection.scanFile(ctx,
                            paths.toArray(new String[0]), null, null);
                }
            }

            @Override
            public void onPrepare(Context context, Operation task) {
                // No preparation needed for a rename
            }
        });

        // Access requests are on from the first attempt; unlike renameImage there is no retry.
        processTask.setRequestAccess(true);

        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }

                if (successCount > 0) {
                    ToastUtils.showText(context, context.getString(StringIds.rename_success));
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(2));
                } else {
                    ToastUtils.showText(context, context.getString(StringIds.rename_failed));
                }
            }
        });

        processTask.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Context context, int current, int total, int state, OperationParam param) {
                // No-op progress listener
            }
        });

        OperationQueue.getInstance().enqueue(processTask);
    }

    // ========== Restore Operations ==========

    /**
     * Restore images to their original paths.
     *
     * @param activity The activity initiating the operation
     * @param images   List of images to restore
     * @param callback Callback with operation result
     */
    public static void copyToExternalStorage(BaseActivity activity,
            List<ImageEntity> images, ResultCallback callback) {
        copyToExternalStorageWithOptions(activity, images, callback, null);
    }

    /**
     * Restore images to their original paths, with custom dialog actions.
     *
     * Checks available free space, then asks for confirmation. Private items are
     * handed to the bucket repository; the rest are moved back to their original paths.
     *
     * @param activity  The activity initiating the operation
     * @param pImages   List of images to restore
     * @param callback  Callback with operation result
     * @param action    Custom dialog actions
     */
    public static void copyToExternalStorageWithOptions(BaseActivity activity,
            List<ImageEntity> pImages, ResultCallback callback, DialogAction action) {
        // Check free space before showing the dialog
        long freeSpace = SpaceUtils.getAvailableBytes();

        // At or below 50,000,000 free bytes only a warning appears; no dialog is shown and the
        // callback is not called.
        if (freeSpace <= 50000000L) {
            ToastUtils.showWarning(activity, StringIds.no_space);
        } else {
            DialogHelper.showListDialog(activity, action, view -> {
                List<Operation> operations = new ArrayList<>();
                List<ImageEntity> privateImages = new ArrayList<>();
                
                for (ImageEntity image : pImages) {
                    // Private items are handled through the bucket repository rather than by a
                    // file move.
                    if (image.isPrivate()) {
                        privateImages.add(image);
                    } else {
                        operations.add(new MoveOperation(image));
                    }
                }
                
                if (!privateImages.isEmpty()) {
                    // false is passed here for restore; moveImagesToTrash passes true for the same
                    // call.
                    BucketRepository.getInstance().removeItems(privateImages, false);
                    // When every item was private there is nothing to move, so success is reported
                    // on the UI thread and no FileTask is queued.
                    if (privateImages.size() == pImages.size()) {
                        if (callback != null) {
                            activity.runOnUiThread(() -> callback.onResult(true));
                        }
                        ToastUtils.showShort(activity, StringIds.restore_success);
                        MainThreadEventBus.getInstance().post(IndexedEntity.of(10));
                        return;
                    }
                }
                
                // Mixed lists continue here with only the non-private items; the result listener
                // counts just those moves.
                FileTask processTask = new FileTask(activity, operations);
                processTask.setProgressListener(new ProgressListener());
                processTask.setOperationParam(OperationParam.RESTORE);
                // ImageUpdateCallback sends each moved item back toward its original path and into
                // the main database.
                processTask.setDelegate(new ImageUpdateCallback());
                processTask.setResultListener(new ProcessResultListener(callback, activity));
                OperationQueue.getInstance().enqueue(processTask);
            });
        }
    }

    // ========== Other Operations ==========

    /**
     * Delete items whose delete time is older than the configured number of days.
     *
     * @param context  Application context
     * @param images   List of images to potentially delete
     * @param callback Callback with operation result
     */
    public static void cleanOldImages(Context context, List<ImageEntity> images,
            ResultCallback callback) {
        // A negative recycleDays disables cleanup: nothing is queued and the callback is not
        // called.
        if (AppConfig.recycleDays >= 0) {
            List<Operation> tasks = new ArrayList<>();
            FileTask processTask = new FileTask(context, tasks);
            processTask.setProgressListener(null);

            // The cutoff is now minus recycleDays days; with 30 days it is now - 2,592,000,000 ms,
            // and 0 days makes the cutoff now itself.
            long threshold = System.currentTimeMillis() -
                    AppConfig.recycleDays * 86400000L;
            for (ImageEntity image : images) {
                // Only items deleted strictly before the cutoff qualify.
                if (threshold - image.getDeleteTime() > 0L) {
                    tasks.add(new DeleteOperation(image));
                }
            }

            // When no item qualifies nothing is queued and the callback stays uncalled.
            if (!tasks.isEmpty()) {
                processTask.setDelegate(new OperationDelegate() {
                    @Override
                    public void onOperated(Context ctx, Operation task, boolean success) {
                        if (success) {
                            ImageEntity image = (ImageEntity) task.getData();
                            // Removed by path from the bucket repository, where moveImagesToTrash
                            // places recycled items.
                            BucketRepository.getInstance().deleteByPath(
                                    image.getDataPath());
                        }
                    }

                    @Override
                    public void onPrepare(Context context, Operation task) {
                        // No preparation needed for a delete
                    }
                });

                processTask.setResultListener(new FileTask.ResultListener() {
                    @Override
                    public void onComplete(List tasks, int successCount) {
                        if (callback != null) {
                            callback.onResult(successCount > 0);
                        }

                        if (successCount > 0) {
                            MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
                        }
                    }
                });

                OperationQueue.getInstance().enqueue(processTask);
            }
        }
    }

    /**
     * Open the slideshow app, or offer it through the app wall or store.
     */
    public static void openSlideshowApp(BaseActivity activity) {
        // Try to find app from app wall first
        GiftEntity gift = (GiftEntity) AppWallManager.getInstance().getGiftSource().find(gifts -> {
            // Three passes set the preference order: a name containing "videomaker", then
            // "veditorMaker", then a package name containing the slideshow package. The first two
            // test getName, the third getPackageName.
            for (GiftEntity g : gifts) {
                String packageName = g.getName();
                if (packageName != null && packageName.contains("videomaker")) {
                    return g;
                }
            }
            for (GiftEntity g : gifts) {
                String packageName = g.getName();
                if (packageName != null && packageName.contains("veditorMaker")) {
                    return g;
                }
            }
            for (GiftEntity g : gifts) {
                String packageName = g.getPackageName();
                if (packageName != null && packageName.contains("photo.video.maker.music.slideshow")) {
                    return g;
                }
            }
            return null;
        });

        // A listed app that is not installed is offered through GiftLauncher; an installed one is
        // launched directly.
        if (gift != null) {
            if (!gift.isInstalled()) {
                GiftLauncher.open(activity, gift, null);
            } else {
                launchApp(activity, gift.getPackageName());
            }
        } else if (PackageUtils.isInstalled(activity, "photo.video.maker.music.slideshow")) {
            // Without an app wall entry the package is launched if installed; otherwise the store
            // is tried, and the app wall is shown only when the store cannot open.
            launchApp(activity, "photo.video.maker.music.slideshow");
        } else if (!PackageUtils.openStore(activity,
                PackageUtils.getStoreUri("photo.video.maker.music.slideshow"))) {
            AppWallManager.getInstance().showAppWall(activity);
        }
    }

    // ========== Helper Methods ==========

    public static boolean updateImagesInBackground(List<?> images, boolean flag) {
        // Returns true at once; the flag update and event run later on the executor.
        AppExecutors.getExecutor().execute(() -> {
            DataManager.getInstance().updateFlag(images, flag);
            MainThreadEventBus.getInstance().post(EmptyHolderThird.create());
        });
        return true;
    }

    /**
     * Deletes each image through a file task. An item dropped in the failure handler counts as
     * success for both the callback and the toast.
     */
    public static void executeDelete(Context context, List<ImageEntity> images,
            ResultCallback callback, DialogAction action) {
        // Set when a failed item is dropped from the database under partial media access, so the
        // run is still reported as a success.
        boolean[] droppedUnreadable = new boolean[]{false};
        List<Operation> tasks = new ArrayList<>();
        FileTask processTask = new FileTask(context, tasks);

        if (action != null) {
            processTask.setAutoContinue(action.isAutoContinue());
        }

        for (ImageEntity image : images) {
            tasks.add(new DeleteOperation(image));
        }

        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context ctx, Operation flag, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) flag.getData();
                    PlayerController.getInstance().onItemRemoved(
                            image.getId(), image);
                    MediaStubs.notifyImageChanged(image);
                    // Ordinary library items are removed from the main database and PathRecorder;
                    // private or recycled ones only from the bucket repository.
                    if (!image.isPrivate() && !image.isRecycled()) {
                        DataManager.getInstance().delete(image);
                        PathRecorder.getInstance().remove(image.getDataPath());
                        return;
                    }
                    BucketRepository.getInstance().deleteByPath(image.getDataPath());
                }
            }

            @Override
            public void onPrepare(Context context, Operation task) {
                // No preparation needed for a delete
            }
        });

        // With only partial media access on Android 14+, unreadable files are dropped from the database
        processTask.setOnItemFailed(task -> {
            // Applies only on Android 14+ with the visual-media permission but neither the legacy
            // media permissions nor all-files access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    PermissionUtils.hasPermissions(context, BaseActivity.VISUAL_MEDIA_PERMISSION) &&
                    !PermissionUtils.hasPermissions(context, BaseActivity.MEDIA_PERMISSIONS_LEGACY) &&
                    !Environment.isExternalStorageManager()) {
                ImageEntity image = (ImageEntity) task.getData();
                try {
                    // A still-readable file keeps its database row; an exception from canRead
                    // counts as unreadable.
                    if (new java.io.File(image.getDataPath()).canRead()) {
                        return;
                    }
                } catch (Exception e) {
                    // Ignore
                }
                MediaStubs.notifyImageChanged(image);
                DataManager.getInstance().delete(image);
                droppedUnreadable[0] = true;
            }
        });

        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    // The callback sees success only when every item was deleted or an unreadable
                    // item was dropped; the toast needs just one success.
                    callback.onResult(successCount == images.size() || droppedUnreadable[0]);
                }

                if (successCount > 0 || droppedUnreadable[0]) {
                    ToastUtils.showShort(context, StringIds.delete_success);
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(8));
                } else {
                    ToastUtils.showShort(context, StringIds.delete_failed);
                }
            }
        });

        OperationQueue.getInstance().enqueue(processTask);
    }

    /**
     * Move images to the recycle bin. If the list contains a private item, the whole
     * list is removed through the bucket repository instead.
     */
    public static void moveImagesToTrash(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback, DialogAction action) {
        List<Operation> tasks = new ArrayList<>();

        for (ImageEntity image : images) {
            // One private item sends the whole list, non-private items included, to
            // BucketRepository.removeItems on the executor; no files are moved and success is
            // reported without checking.
            if (image.isPrivate()) {
                AppExecutors.getExecutor().execute(() -> {
                    BucketRepository.getInstance().removeItems(images, true);
                    if (callback != null) {
                        activity.runOnUiThread(() -> callback.onResult(true));
                    }
                    ToastUtils.showShort(activity, StringIds.delete_success);
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(6));
                });
                return;
            }
            tasks.add(new MoveOperation(image));
        }

        FileTask processTask = new FileTask(activity, tasks);
        processTask.setOperationParam(OperationParam.RECYCLE);

        if (action != null) {
            processTask.setAutoContinue(action.isAutoContinue());
        }
        processTask.setRequestAccess(true);

        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context ctx, Operation flag, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) flag.getData();
                    // Bookkeeping follows the private move: old path captured, main database row
                    // removed, then the entity re-inserted into the bucket repository with its new
                    // path.
                    String oldPath = image.getDataPath();
                    PlayerController.getInstance().onItemRemoved(
                            image.getId(), image);
                    DataManager.getInstance().delete(image);
                    image.setOriginalPath(oldPath);
                    // This delete time is what cleanOldImages compares with its cutoff.
                    image.setDeleteTime(System.currentTimeMillis());
                    image.setDataPath(image.getTargetPath());
                    BucketRepository.getInstance().insert(image);
                    PathRecorder.getInstance().add(image.getTargetPath());
                    PathRecorder.getInstance().remove(oldPath);
                }
            }

            @Override
            public void onPrepare(Context ctx, Operation task) {
                ImageEntity image = (ImageEntity) task.getData();
                // The recycle target is computed per item just before its move; images and videos
                // pass different type codes.
                image.setTargetPath(TargetPaths.forRecycle(ctx, image.getDataPath(), image.isImage() ? 1 : 3));
            }
        });

        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    // The callback needs every item moved, while the success toast needs only one.
                    callback.onResult(successCount == images.size());
                }

                if (successCount > 0) {
                    ToastUtils.showShort(activity, StringIds.delete_success);
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(6));
                } else {
                    ToastUtils.showShort(activity, StringIds.delete_failed);
                }
            }
        });

        OperationQueue.getInstance().enqueue(processTask);
    }

    /**
     * Move private images back to their original paths.
     */
    public static void updateImagesMetadata(Context context, List<ImageEntity> images,
            ResultCallback callback) {
        List<Operation> tasks = new ArrayList<>();
        for (ImageEntity image : images) {
            tasks.add(new MoveOperation(image));
        }

        FileTask processTask = new FileTask(context, tasks);
        processTask.setProgressListener(new ProgressListener());
        processTask.setOperationParam(OperationParam.MOVE_OUT);
        // Same bookkeeping as ImageUpdateCallback, but the task is tagged MOVE_OUT and reports
        // with the move-out messages.
        processTask.setDelegate(new OperationDelegate() {
            @Override
            public void onOperated(Context ctx, Operation flag, boolean success) {
                if (success) {
                    ImageEntity image = (ImageEntity) flag.getData();
                    String oldPath = image.getDataPath();
                    String newPath = image.getTargetPath();
                    image.setDataPath(newPath);
                    // Moved out, the item is neither private nor recycled any more.
                    image.setPrivateTime(0);
                    image.setDeleteTime(0);
                    // The main database gets the row before the bucket repository loses it, and
                    // PathRecorder is keyed by the new path.
                    DataManager.getInstance().insert(image);
                    BucketRepository.getInstance().deleteByPath(oldPath);
                    PathRecorder.getInstance().put(newPath,
                            EntityMapper.toRecord(image));
                }
            }

            @Override
            public void onPrepare(Context context, Operation task) {
                ImageEntity image = (ImageEntity) task.getData();
                image.setTargetPath(TargetPaths.forRestore(image.getDataPath(), image.getOriginalPath()));
            }
        });

        processTask.setResultListener(new FileTask.ResultListener() {
            @Override
            public void onComplete(List tasks, int successCount) {
                if (callback != null) {
                    callback.onResult(successCount > 0);
                }

                if (successCount > 0) {
                    ToastUtils.showShort(context, StringIds.move_out_success);
                    MainThreadEventBus.getInstance().post(IndexedEntity.of(7));
                } else {
                    ToastUtils.showShort(context, StringIds.operation_failed);
                }
            }
        });

        OperationQueue.getInstance().enqueue(processTask);
    }

    // ========================================================================
    // Settings checks, feature entries and intent helpers
    // ========================================================================

    public static boolean hasLockEnabled() {
        // Any non-empty lock code counts as enabled.
        return !TextUtils.isEmpty(LockSettings.getInstance().getLockCode());
    }

    public static boolean hasPasswordSet() {
        // Either a password or a pattern is enough.
        return !TextUtils.isEmpty(AppSettings.getInstance().getPassword())
                || !TextUtils.isEmpty(AppSettings.getInstance().getPattern());
    }

    public static boolean hasRecoverySet() {
        // Recovery needs both a question and an answer.
        return !TextUtils.isEmpty(AppSettings.getInstance().getQuestion())
                && !TextUtils.isEmpty(AppSettings.getInstance().getAnswer());
    }

    /**
     * True when items are deleted directly instead of being moved to the recycle bin.
     */
    private static boolean needsStoragePermission() {
        // Evaluates as (Android 11+ without all-files access) or a recycle period of 0 or free
        // space of at most 50,000,000 bytes; any one makes deletion direct instead of moving to
        // the recycle bin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StorageAccess.hasAllFilesAccess()
                || AppConfig.recycleDays == 0 || SpaceUtils.getAvailableBytes() <= 50000000L;
    }

    private static void launchApp(Context context, String packageName) {
        try {
            // Any failure, including a package without a launch intent, is swallowed and nothing
            // opens.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Open the image or video in an external editor via ACTION_EDIT.
     */
    public static void editWithExternalApp(BaseActivity activity, ImageEntity image) {
        try {
            Intent intent = new Intent("android.intent.action.EDIT");
            
            // The file URI from ImageUriHelper is the default for every item.
            Uri imageUri = ImageUriHelper.getFileUri(activity, image.getDataPath());
            
            // Non-private items use their MediaStore URI when all-files access is granted
            if (!image.isPrivate()) {
                // A MediaStore URI replaces it only for non-private items with a media id, on
                // Android 11+ with all-files access.
                if (image.getMediaId() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                    try {
                        if (image.isImage()) {
                            imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
                        } else {
                            imageUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
                        }
                    } catch (Exception e) {
                        // Keep the file URI
                    }
                }
            }
            
            if (image.isImage()) {
                intent.setDataAndType(imageUri, "image/*");
            } else {
                intent.setDataAndType(imageUri, "video/*");
            }
            
            // The same URI is passed as the output extra, so the editor may write back to the
            // source.
            intent.putExtra("output", imageUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            
            // Without a matching app a toast is shown; any other failure in this method shows the
            // same toast.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, 3);
            } else {
                ToastUtils.showShort(activity, StringIds.no_app);
            }
        } catch (Exception e) {
            ToastUtils.showShort(activity, StringIds.no_app);
        }
    }

    /**
     * Loads the bitmap in the background and submits it with the file name
     * (or the package name) to a BitmapJob.
     */
    public static void shareImageBitmap(BaseActivity activity, ImageEntity image) {
        AppExecutors.getExecutor().execute(() -> {
            try {
                // The bitmap is loaded synchronously on this executor thread, after the job's mode
                // is set.
                BitmapJob bitmapJob = new BitmapJob(activity.baseContext);
                bitmapJob.setMode(1);
                Bitmap bitmap = ImageLoader.loadBitmapSync(activity, image);
                String fileName = PathUtils.getFileName(image.getDataPath());
                // The file name labels the bitmap; when PathUtils.getFileName returns null the
                // package name is used.
                bitmapJob.submit(
                        fileName == null ? activity.getPackageName() : fileName,
                        bitmap
                );
            } catch (Exception e) {
                // Failures are only printed; no message reaches the user.
                e.printStackTrace();
            }
        });
    }

    /**
     * Open the built-in photo editor for the image, if it can be edited.
     */
    public static void editImage(BaseActivity activity, ImageEntity image) {
        if (EntityTextHelper.isEditable(image)) {
            AdHelper.showFeatureInterstitial(activity, () -> {
                String albumPath = null;
                String originalPath = image.getDataPath();
                // An output folder is set only when the current file is writable; otherwise the
                // editor gets null.
                if (ImageUriHelper.hasWritePermission(originalPath)) {
                    if (image.isPrivate()) {
                        // Private items save beside their original location, not in the private
                        // storage.
                        albumPath = new File(image.getOriginalPath()).getParent();
                    } else {
                        albumPath = new File(image.getDataPath()).getParent();
                    }
                }
                
                // The delegate gets the current path and serves as both share delegate and save
                // listener.
                PhotoEditSaveDelegate delegate = new PhotoEditSaveDelegate(originalPath);
                EditorParams params = new EditorParams()
                        .setOutputDir(albumPath)
                        .setGoShareDelegate(delegate)
                        .setPhotoSaveListener(delegate)
                        .setImageEntity(image);
                EditorLauncher.open(activity, 3, params);
            });
        } else {
            ToastUtils.showShort(activity, StringIds.edit_unsupported);
        }
    }

    /**
     * Start collage with up to 9 items.
     */
    public static boolean startCollageUpTo9(BaseActivity activity, List<ImageEntity> images) {
        // The limit is checked before the interstitial, so an oversized selection never shows an
        // ad.
        if (images.size() > 9) {
            ToastUtils.showText(activity, activity.getString(StringIds.select_limit, 9));
            return false;
        }

        AdHelper.showFeatureInterstitial(activity, () -> {
            if (activity instanceof MainActivity) {
                // The pending ad flag is raised only when starting from MainActivity.
                AdHelper.setAdPending(true);
            }
            CollageSelectActivity.startCollage(activity, images);
        });
        return true;
    }

    /**
     * Start the second collage mode with up to 18 items. Filters out videos first.
     */
    public static boolean startCollageUpTo18(BaseActivity activity, List<ImageEntity> images) {
        // Remove videos from the list in-place
        CollectionUtils.removeIf(images, it -> !((ImageEntity) it).isImage());

        // Counted after the in-place filter: 20 selected with 3 videos leaves 17 and passes. The
        // caller's list loses its videos in both cases.
        if (images.size() > 18) {
            ToastUtils.showText(activity, activity.getString(StringIds.select_limit, 18));
            return false;
        }

        AdHelper.showFeatureInterstitial(activity, () -> {
            if (activity instanceof MainActivity) {
                AdHelper.setAdPending(true);
            }
            CollageSelectActivity.startStitch(activity, images);
        });
        return true;
    }

    /**
     * Filters out videos, then shows the dialog choosing between the two collage modes.
     */
    public static void shareImages(BaseActivity activity, List<ImageEntity> images) {
        shareImagesWithCallback(activity, images, null);
    }

    /**
     * The list is filtered before the dialog, so both modes see only photos and the limit of 9
     * counts photos only.
     */
    public static void shareImagesWithCallback(BaseActivity activity, List<ImageEntity> images, DialogAction dialogAction) {
        // Filter videos — collage only supports photos
        CollectionUtils.removeIf(images, it -> !((ImageEntity) it).isImage());

        DialogHelper.showStyledDialog(activity, dialogAction, new DialogCallback() {
            @Override
            public boolean onFirstChoice() {
                return startCollageUpTo9(activity, images);
            }

            @Override
            public boolean onSecondChoice() {
                return startCollageUpTo18(activity, images);
            }
        });
    }

    /**
     * Opens the video in VideoCutActivity.
     */
    public static void cutVideo(BaseActivity activity, ImageEntity image) {
        AdHelper.showFeatureInterstitial(activity, () ->
                VideoCutActivity.open(activity, image, 4));
    }

    /**
     * Opens the image or video in an external viewer via ACTION_VIEW.
     */
    public static void viewImage(Context context, ImageEntity image) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(ImageUriHelper.getFileUri(context, image.getDataPath()), 
                image.isImage() ? "image/*" : "video/*");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        
        try {
            // Samsung devices get the intent directly; others get a chooser titled with the
            // open-with string.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, 
                        context.getString(StringIds.open_with)));
            }
        } catch (Exception e) {
            // A missing viewer is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Open the still image camera.
     */
    public static void openCamera(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setAction("android.media.action.STILL_IMAGE_CAMERA");
        try {
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Pick audio - fires ACTION_GET_CONTENT for audio/*. */
    public static void pickAudio(BaseActivity activity) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("audio/*");
        try {
            activity.startActivityForResult(intent, 2009, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates the image by the given degrees in the background. The file itself is
     * rotated where possible; otherwise only the stored orientation changes.
     */
    public static void rotateImage(BaseActivity activity, ImageEntity image, int degrees) {
        // Runs on the dedicated rotate executor; the entity is mutated from that thread.
        AppExecutors.getRotateExecutor().execute(() -> {
            // The new orientation accumulates the step: 90 + 90 gives 180, 270 + 180 gives 90.
            int rotation = (image.getOrientation() + degrees) % 360;
            int width = image.getWidth();
            int height = image.getHeight();
            // Anything but a half turn swaps width and height, before the file is touched.
            if (degrees != 180) {
                image.setWidth(height);
                image.setHeight(width);
            }
            // Captured before any change so the position event carries the value from when
            // rotation began.
            long modifyTime = image.getModifyTime();
            // Media-rotation items go through MediaStubs; others rotate the file through
            // RotateHelper.
            if (image.usesMediaRotation()) {
                if (!RotateHelper.canWrite()) {
                    // Without write access, access is requested and cached data for the path is
                    // invalidated; the file and the stored orientation stay as they were on this
                    // call.
                    StorageAccess.requestWriteAccess(activity, GalleryFiles.createWriteRequest(activity, image));
                    RotateHelper.invalidatePath(image.getDataPath());
                    MediaStubs.notifyPathChanged(image.getDataPath());
                } else {
                    String path = image.getDataPath();
                    boolean rotated = RotateHelper.rotateFile(activity, image, rotation);
                    RotateHelper.invalidatePath(path);
                    if (rotated) {
                        // After a successful rotation the pixels carry the turn, so the stored
                        // orientation resets to 0 in whichever store holds the item.
                        image.setOrientation(0);
                        RotateHelper.invalidateId(image.getId());
                        File file = new File(path);
                        // The size is refreshed only from an existing non-empty file.
                        if (file.exists() && file.length() != 0L) {
                            image.setSize(file.length());
                        }
                        if (image.isStoredInApp()) {
                            BucketRepository.getInstance().updateRotation(image, 0);
                        } else {
                            DataManager.getInstance().updateRotation(image, 0);
                        }
                        // Rescanned so MediaStore sees the rewritten file.
                        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                    } else {
                        // When the file could not be rotated, the accumulated angle is stored
                        // instead.
                        saveImageRotation(image, rotation);
                        RotateHelper.invalidatePath(image.getDataPath());
                    }
                }
                // Both events are posted on every media-rotation outcome before returning.
                MainThreadEventBus.getInstance().post(EntityPosition.of(image, modifyTime));
                MainThreadEventBus.getInstance().post(IndexedEntity.of(3));
                return;
            }
            // Excluded items and paths are never rewritten; they only get a stored orientation.
            if (RotateHelper.canWrite() && !EntityTextHelper.isExcluded(image)
                    && !EntityTextHelper.isExcludedPath(image.getDataPath())) {
                String path = image.getDataPath();
                if (RotateHelper.rotateFile(activity, image, rotation)) {
                    image.setOrientation(0);
                    RotateHelper.invalidateId(image.getId());
                    File file = new File(path);
                    if (file.exists() && file.length() != 0L) {
                        image.setSize(file.length());
                    }
                    if (image.isStoredInApp()) {
                        BucketRepository.getInstance().updateRotation(image, 0);
                    } else {
                        DataManager.getInstance().updateRotation(image, 0);
                    }
                    MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                } else {
                    saveImageRotation(image, rotation);
                    RotateHelper.invalidatePath(image.getDataPath());
                }
            } else {
                saveImageRotation(image, rotation);
                RotateHelper.invalidatePath(image.getDataPath());
            }
            MainThreadEventBus.getInstance().post(EntityPosition.of(image, modifyTime));
            MainThreadEventBus.getInstance().post(IndexedEntity.of(3));
        });
    }

    /**
     * Stores the orientation in the matching database and posts a rotation event.
     */
    private static void saveImageRotation(ImageEntity image, int index) {
        // index is the full orientation in degrees, not the step; the store is chosen by
        // isStoredInApp as in rotateImage.
        image.setOrientation(index);
        
        if (image.isStoredInApp()) {
            BucketRepository.getInstance().updateRotation(image, index);
        } else {
            DataManager.getInstance().updateRotation(image, index);
        }
        
        MainThreadEventBus.getInstance().post(new RotationChangedEvent());
    }

    /** Set image as wallpaper, trying the MIUI theme manager first. */
    public static void setAsWallpaper(BaseActivity activity, ImageEntity image) {
        setAsWallpaperWithMiui(activity, image, null);
    }

    public static void setAsWallpaperWithMiui(BaseActivity activity, ImageEntity image, DialogAction action) {
        // Try MIUI Theme Manager first (API 35 and below)
        if (!RomUtils.isMiui() || Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Non-MIUI devices and Android versions above 35 go straight to the options dialog.
            showWallpaperOptions(activity, image, action);
            return;
        }
        
        try {
            Uri uri = ImageUriHelper.getFileUri(activity, image.getDataPath());
            ComponentName componentName = new ComponentName(
                    "com.android.thememanager",
                    "com.android.thememanager.activity.WallpaperDetailActivity");
            Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.setComponent(componentName);
            activity.startActivity(intent);
        } catch (Exception e) {
            // If the theme manager activity cannot start, the options dialog is shown instead.
            showWallpaperOptions(activity, image, action);
        }
    }

    /** Open system chooser to attach the image to another app. */
    public static void attachImage(BaseActivity activity, ImageEntity imageData) {
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.putExtra("mimeType", "image/*");
        intent.putExtra("image_orientation", imageData.getOrientation());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        Uri uri;
        // Private items, and Android 12+ without all-files access, use the helper's file URI;
        // others get a URI from insertImageUri.
        if (imageData.isPrivate() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !StorageAccess.hasAllFilesAccess())) {
            uri = ImageUriHelper.getFileUri(activity, imageData.getDataPath());
        } else {
            uri = ImageUriHelper.insertImageUri(activity, imageData.getDataPath());
        }
        intent.setDataAndType(uri, "image/*");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        
        try {
            activity.startActivityForResult(Intent.createChooser(intent,
                    activity.getString(StringIds.set_as)), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Share image or video to another app via ACTION_SEND. */
    public static void shareImage(Context context, ImageEntity imageData) {
        // A null entity is ignored without feedback.
        if (imageData == null) {
            return;
        }
        
        Intent intent = new Intent("android.intent.action.SEND");
        if (imageData.isImage()) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        
        Uri uri;
        // On Android 11+ without all-files access the file URI is shared; otherwise
        // ImageUriHelper.getUri supplies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StorageAccess.hasAllFilesAccess()) {
            uri = ImageUriHelper.getFileUri(context, imageData.getDataPath());
        } else {
            uri = ImageUriHelper.getUri(context, imageData);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);
        
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        
        try {
            context.startActivity(Intent.createChooser(intent,
                    context.getString(StringIds.share_with)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Show wallpaper options dialog with Lock/Home/Both/Attach actions. */
    private static void showWallpaperOptions(BaseActivity activity, ImageEntity image, DialogAction dialogAction) {
        // "Set as" goes through the attachImage chooser; the other three options hand the image to
        // SetWallpaperActivity.
        DialogHelper.showSelectionDialog(activity, dialogAction, new WallpaperOptionListener() {
            @Override
            public void onSetAs() {
                attachImage(activity, image);
            }

            @Override
            public void onBoth() {
                SetWallpaperActivity.setBothScreens(activity, image);
            }

            @Override
            public void onHome() {
                SetWallpaperActivity.setHomeScreen(activity, image);
            }

            @Override
            public void onLock() {
                SetWallpaperActivity.setLockScreen(activity, image);
            }
        });
    }

    /**
     * Return the image as activity result and finish the activity.
     * Uses the MediaStore URI when available, otherwise a file URI.
     */
    public static void returnImageResult(BaseActivity activity, ImageEntity image) {
        Intent intent = new Intent();
        Uri uri = null;
        try {
            if (image.isImage()) {
                // withAppendedId builds a URI even for id 0, so the media id check below decides
                // whether it is used.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
            } else {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image.getMediaId());
            }
        } catch (Exception ignored) {
        }

        // Items without a media id fall back to a file URI.
        if (image.getMediaId() != 0L && uri != null) {
            intent.setData(uri);
        } else {
            intent.setData(Uri.fromFile(new File(image.getDataPath())));
        }

        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, intent);
            AndroidUtil.end(activity);
        } catch (Exception e) {
            // If setting the result fails, a toast is shown and the activity still ends with
            // RESULT_OK and an empty intent.
            ToastUtils.showShort(activity, StringResourceIds.titleResId);
            activity.setResult(Activity.RESULT_OK, new Intent());
            AndroidUtil.end(activity);
        }
    }

    // ========== Names the screens use ==========

    /**
     * Marks or unmarks the items as favourites (the flag of updateImagesInBackground); the pages
     * listing them, a Favourites album among them, reload.
     */
    public static boolean setFavorite(BaseActivity activity, List<ImageEntity> images, boolean favorite) {
        AppExecutors.getExecutor().execute(() -> {
            DataManager.getInstance().updateFlag(images, favorite);
            MainThreadEventBus.getInstance().post(EmptyHolderThird.create());
            MainThreadEventBus.getInstance().post(IndexedEntity.of(0));
        });
        return true;
    }

    /** Adding pictures to the Favourites album marks them as favourites. */
    public static boolean addImages(BaseActivity activity, List<ImageEntity> images, boolean favorite) {
        return setFavorite(activity, images, favorite);
    }

    /** Adds pictures to an album: the move-or-copy chooser, closing the picker on success. */
    public static void addImagesToAlbum(BaseActivity activity, List<ImageEntity> images, GroupEntity group) {
        moveToGroupAndFinish(activity, images, group);
    }

    /** Lock and unlock set and clear the privacy mark of the items. */
    public static boolean setLocked(BaseActivity activity, List<ImageEntity> images, boolean locked) {
        return updatePrivacyInBackground(activity, images, locked);
    }

    /** Turns each item a quarter clockwise. */
    public static void rotate(BaseActivity activity, List<ImageEntity> images) {
        for (ImageEntity image : images) {
            rotateImage(activity, image, 90);
        }
    }

    public static void setAs(BaseActivity activity, ImageEntity image) {
        setAsWallpaper(activity, image);
    }

    /** Set as is offered for a selection; the first picture of it is used. */
    public static void setAs(BaseActivity activity, List<ImageEntity> images) {
        if (!images.isEmpty()) {
            setAsWallpaper(activity, images.get(0));
        }
    }

    public static void delete(BaseActivity activity, List<ImageEntity> images, ResultCallback callback) {
        deleteImages(activity, images, callback);
    }

    public static void edit(BaseActivity activity, ImageEntity image) {
        editImage(activity, image);
    }

    public static void openWith(Context context, ImageEntity image) {
        viewImage(context, image);
    }

    /** Prints the picture through the system's print service, one picture per page. */
    public static void printImage(BaseActivity activity, ImageEntity image) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (image == null || !image.isImage() || printManager == null) {
            ToastUtils.showShort(activity, StringIds.no_app);
            return;
        }
        String name = PathUtils.getFileName(image.getDataPath());
        String jobName = name == null ? activity.getPackageName() : name;
        printManager.print(jobName, new ImagePrintAdapter(activity, image, jobName), null);
    }

    /**
     * Goes on with a delete that waited for all-files access (BaseActivity, request 2005), now
     * through the usual confirmation.
     */
    public static void resumeOperation(BaseActivity activity, List<ImageEntity> images,
            ResultCallback callback, DialogAction action) {
        deleteImagesChecked(activity, images, callback, action);
    }

    /** The private space is ready once a password or pattern guards it. */
    public static boolean isStorageReady() {
        return hasPasswordSet();
    }
}
