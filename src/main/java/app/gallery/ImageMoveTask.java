/*
 * Moves or copies a list of images into an album folder and asks the user what to do when a target
 * name is taken. start resets state and calls startMove, which gives each image a target path on a
 * background thread and sorts it into pendingMoves or pendingImages, then returns to the UI
 * thread. processNext walks the conflicting images one at a time through a dialog or a remembered
 * choice. confirmMoves then hands the collected items to an OperationTask on the TaskQueue, which
 * calls moveImage for each checked item and showResult at the end.
 */
package app.gallery;

import android.content.Context;
import android.text.TextUtils;

import app.dialog.DialogHelper;
import app.gallery.db.DataManager;
import app.gallery.db.ImageValues;
import app.model.IndexedEntity;
import app.model.MainThreadEventBus;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.task.MediaDbNotifier;
import app.task.TaskQueue;

import app.operation.CopyItem;
import app.operation.MoveItem;
import app.operation.OperationItem;
import app.operation.OperationTask;

import app.listener.OperationListener;

import app.options.DefaultOptions;

import util.FileUtils;
import util.ToastUtils;

import app.path.PathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import permission.PermissionUtils;

import app.album.AlbumHelper;
import app.album.MediaStubs;

import executor.AppExecutors;

public class ImageMoveTask {

    /**
     * These flags are static, so every instance shares them; the constructor clears cancelled and
     * start sets running.
     */
    public static boolean running;
    public static boolean cancelled;
    private final GroupEntity group;
    private final List images;
    private final BaseActivity activity;
    private final ImageOperations.ResultCallback callback;
    private final String albumPath;
    private final boolean copyMode;
    /**
     * skipCount counts conflicting images that were left out; doneCount is both the number already
     * decided and the index of the next image in pendingImages.
     */
    private int skipCount = 0;
    private int doneCount = 0;
    /**
     * Set once the user ticks apply-to-all; after that, conflicts go through handleChoice without
     * a dialog.
     */
    private Integer chosenAction = null;
    private final List pendingImages = new ArrayList();
    private final List pendingMoves = new ArrayList();
    /**
     * existingPaths holds the group's recorded image paths and is loaded only in startMove's
     * second branch. reservedPaths holds targets already given out in this run, so two source
     * images with the same name never share a target.
     */
    private Set existingPaths = new HashSet();
    private final Set reservedPaths = new HashSet();

    public ImageMoveTask(BaseActivity activity, List images, GroupEntity group, String albumPath, boolean copyMode, ImageOperations.ResultCallback callback) {
        this.activity = activity;
        this.images = images;
        this.group = group;
        this.albumPath = albumPath;
        this.copyMode = copyMode;
        this.callback = callback;
        cancelled = false;
    }

    private void startMove() {
        // When needsPermission returns false, taken names are found by checking files on disk;
        // otherwise they are found by looking up the group's recorded paths in DataManager.
        if (!PermissionUtils.needsPermission(activity, 3)) {
            AppExecutors.getBackgroundExecutor().execute(() -> {
                for (ImageEntity image : (List<ImageEntity>) images) {
                    // Cancelling ends the scan without returning to the UI thread, so no dialog or
                    // result follows.
                    if (cancelled) {
                        return;
                    }
                    String resolveAlbumDir = PathHelper.resolveAlbumDir(albumPath);
                    String baseName = FileUtils.getBaseName(image.getPath());
                    String extension = FileUtils.getExtension(image.getPath(), true);
                    String resolvedPath = resolveAlbumDir + File.separator + baseName + extension;
                    // The target path is set before the check; the item keeps its own path as
                    // the source, and later steps and the dialog see the target name.
                    image.setTargetPath(resolvedPath);
                    // For example, take two images both named a.jpg from different folders. The
                    // first gets the free target and reserves it, and the second finds the
                    // reservation and goes to pendingImages.
                    if (!new File(resolvedPath).exists() && !reservedPaths.contains(resolvedPath)) {
                        pendingMoves.add(createMoveItem(image));
                        reservedPaths.add(resolvedPath);
                    } else {
                        pendingImages.add(image);
                    }
                }
                running = false;
                // Decisions and the task run on the UI thread; when there are no conflicts, the
                // dialog step is skipped.
                activity.runOnUiThread(() -> {
                    if (pendingImages.isEmpty()) {
                        confirmMoves();
                    } else {
                        processNext();
                    }
                });
            });
        } else {
            AppExecutors.getBackgroundExecutor().execute(() -> {
                existingPaths = DataManager.getInstance().getImagePaths(group);
                String resolveAlbumDir = PathHelper.resolveAlbumDir(albumPath);
                for (ImageEntity image : (List<ImageEntity>) images) {
                    if (cancelled) {
                        return;
                    }
                    String baseName = FileUtils.getBaseName(image.getPath());
                    String extension = FileUtils.getExtension(image.getPath(), true);
                    String resolvedPath = resolveAlbumDir + File.separator + baseName + extension;
                    image.setTargetPath(resolvedPath);
                    if (existingPaths.contains(resolvedPath) || reservedPaths.contains(resolvedPath)) {
                        pendingImages.add(image);
                    } else {
                        pendingMoves.add(createMoveItem(image));
                        reservedPaths.add(resolvedPath);
                    }
                }
                activity.runOnUiThread(() -> {
                    running = false;
                    if (pendingImages.isEmpty()) {
                        confirmMoves();
                    } else {
                        processNext();
                    }
                });
            });
        }
    }

    private OperationItem createMoveItem(ImageEntity image) {
        if (copyMode) {
            return new CopyItem(image);
        } else {
            return new MoveItem(image);
        }
    }

    /**
     * With nothing queued, showResult gets 0 at once; otherwise the items run as a queued
     * OperationTask.
     */
    private void confirmMoves() {
        if (pendingMoves.isEmpty()) {
            reportFinished();
            return;
        }
        OperationTask task = new OperationTask(activity, pendingMoves)
                .setOptions(new DefaultOptions());
        task.setItemListener(new OperationListener() {
            @Override
            public void onItemChecked(Context context, OperationItem item, boolean b) {
                if (b) {
                    // Only items reported with a true flag get their database records updated.
                    ImageMoveTask.this.moveImage((ImageEntity) item.getData());
                }
            }

            @Override
            public void onItemUnchecked(Context context, OperationItem item) {
            }
        });
        task.setResultListener(new OperationTask.ResultListener() {
            @Override
            public void onFinished(List list, int n) {
                // n comes from the OperationTask, so the toast reports the task's count rather
                // than the size of pendingMoves.
                ImageMoveTask.this.showResult(n);
            }
        });
        TaskQueue.getInstance().enqueue(task);
    }

    private void handleChoice(ImageEntity image) {
        // Replays the remembered choice for one conflicting image. Choice 1 always skips. Choice 2
        // skips only when the target is in existingPaths and otherwise queues the image under the
        // same target. Choice 3 finds a unique name off the UI thread and then queues the image.
        // Because existingPaths stays empty after startMove's first branch, choice 2 always queues
        // there.
        switch (chosenAction) {
            case 1:
                skipCount++;
                doneCount++;
                processNext();
                break;
            case 2:
                if (existingPaths.contains(image.getTargetPath())) {
                    skipCount++;
                    doneCount++;
                    processNext();
                } else {
                    pendingMoves.add(createMoveItem(image));
                    doneCount++;
                    processNext();
                }
                break;
            case 3:
                // In copy mode, a target listed in existingPaths is skipped instead of renamed.
                if (existingPaths.contains(image.getTargetPath()) && copyMode) {
                    skipCount++;
                    doneCount++;
                    processNext();
                } else {
                    AppExecutors.getBackgroundExecutor().execute(() -> {
                        String resolveAlbumDir = PathHelper.resolveAlbumDir(albumPath);
                        String baseName = FileUtils.getBaseName(image.getPath());
                        String extension = FileUtils.getExtension(image.getPath(), true);

                        String uniquePath = uniquePath(resolveAlbumDir, baseName, extension);
                        image.setTargetPath(uniquePath);
                        reservedPaths.add(uniquePath);
                        activity.runOnUiThread(() -> {
                            pendingMoves.add(createMoveItem(image));
                            doneCount++;
                            processNext();
                        });
                    });
                }
                break;
            default:
                break;
        }
    }

    // Appends _1, _2, ... to the name until no file or reserved target uses it.
    private String uniquePath(String dir, String base, String ext) {
        // reservedPaths is checked as well, because names given out in this run may not exist on
        // disk yet. With dir/a.jpg on disk and dir/a_1.jpg reserved, the result is dir/a_2.jpg.
        String candidate = dir + File.separator + base + ext;
        int suffix = 0;
        while (new File(candidate).exists() || reservedPaths.contains(candidate)) {
            suffix++;
            candidate = dir + File.separator + base + "_" + suffix + ext;
        }
        return candidate;
    }

    private void processNext() {
        // Each decision increments doneCount and calls back here, so the recursion ends and
        // confirmMoves runs once every conflicting image is decided.
        if (doneCount >= pendingImages.size()) {
            confirmMoves();
            return;
        }
        ImageEntity image = (ImageEntity) pendingImages.get(doneCount);
        if (this.chosenAction != null) {
            handleChoice(image);
        } else if (!Objects.nonNull(activity)) {
            pendingMoves.add(createMoveItem(image));
            doneCount++;
            processNext();
        } else {
            String name = FileUtils.getBaseName(image.getPath());
            String ext = FileUtils.getExtension(image.getPath(), true);

            try {
                // The dialog callback applies handleChoice's rules to this one image and, when
                // applyToAll is set, stores the choice for the rest.
                DialogHelper.showEditDialog(activity, name + ext, pendingImages.size(), (choice, applyToAll) -> {
                    if (applyToAll) {
                        chosenAction = choice;
                    }
                    if (choice != 1) {
                        if (choice != 2) {
                            if (choice == 3) {
                                if (existingPaths.contains(image.getTargetPath()) && copyMode) {
                                    skipCount++;
                                    doneCount++;
                                    processNext();
                                } else {
                                    AppExecutors.getBackgroundExecutor().execute(() -> {
                                        String uniquePath = uniquePath(PathHelper.resolveAlbumDir(albumPath), name, ext);
                                        image.setTargetPath(uniquePath);
                                        reservedPaths.add(uniquePath);
                                        activity.runOnUiThread(() -> {
                                            pendingMoves.add(createMoveItem(image));
                                            doneCount++;
                                            processNext();
                                        });
                                    });
                                }
                            }
                            // Choice 3 advances on its own, possibly after the background rename,
                            // so returning here avoids counting the image twice.
                            return;
                        } else if (existingPaths.contains(image.getTargetPath())) {
                            skipCount++;
                        } else {
                            pendingMoves.add(createMoveItem(image));
                        }
                        doneCount++;
                        processNext();
                    } else {
                        skipCount++;
                        doneCount++;
                        processNext();
                    }
                });
            } catch (Exception e) {
                skipCount++;
                doneCount++;
                processNext();
            }
        }
    }

    /**
     * Database step for one finished item. For a move, the existing record and stubs are moved
     * to the new path. For a copy, a copy of the entity is inserted as a new record.
     */
    private void moveImage(ImageEntity image) {
        String oldPath = image.getPath();
        String resolvedPath = image.getTargetPath();
        // For a move, the entity takes the new path before updateImagePath, which receives the old
        // path separately to find the record. The file at the old path is deleted through
        // GalleryFiles.
        if (!copyMode) {
            image.setPath(resolvedPath);
            GalleryFiles.deleteFile(oldPath);
            image.setAlbumPath(PathHelper.toRelativePath(group.getAlbumPath()));
            image.setBucketName(group.getBucketName());
            // A group that has no path yet is set up on the first item, using that item's target
            // as the group path, and saved. Later items find a path and skip this step.
            if (TextUtils.isEmpty(group.getPath())) {
                group.setSort(AlbumHelper.getCurrentIndex());
                group.setDefaultSort(AlbumHelper.getCurrentIndex());
                group.setAlbumType(1);
                group.setPath(resolvedPath);
                DataManager.getInstance().saveGroup(group);
            }
            // The group id is read after the possible save.
            image.setGroupId(DataManager.getInstance().getGroupId(group));
            DataManager.getInstance().updateImagePath(image, oldPath);

            MediaStubs.onRenamed(oldPath, image.getPath());
            MediaDbNotifier.getInstance().notifyPathChanged(oldPath, resolvedPath);
        } else {
            ImageEntity newImage = image.copy();
            newImage.setPath(resolvedPath);
            newImage.setAlbumPath(PathHelper.toRelativePath(group.getAlbumPath()));
            newImage.setBucketName(group.getBucketName());
            // The copy's date modified is reset to 0 before it is inserted.
            newImage.setDateModified(0L);
            if (TextUtils.isEmpty(group.getPath())) {
                group.setSort(AlbumHelper.getCurrentIndex());
                group.setDefaultSort(AlbumHelper.getCurrentIndex());
                group.setAlbumType(1);
                group.setPath(resolvedPath);
                DataManager.getInstance().saveGroup(group);
            }
            DataManager.getInstance().insertImage(newImage);

            MediaDbNotifier.getInstance().notifyUpdated(oldPath, ImageValues.toContentValues(newImage));
        }
    }

    private void reportFinished() {
        // This is reached only when pendingMoves is empty, so it always reports 0.
        int result = pendingMoves.size();
        showResult(result);
    }

    /**
     * The callback learns only whether anything was done. With 0 done, the all-skipped toast
     * appears only when skipCount equals the whole image count; for example, three images that all
     * conflict and are all skipped give 3 equal to 3.
     */
    private void showResult(int result) {
        if (callback != null) {
            callback.onResult(result > 0);
        }
        if (result > 0) {
            String msg;
            if (copyMode) {
                msg = activity.getString(StringIds.copyResult, String.valueOf(result));
            } else {
                msg = activity.getString(StringIds.moveResult, String.valueOf(result));
            }
            ToastUtils.show(activity, msg);
            // Posts index 4 in copy mode and 5 otherwise.
            MainThreadEventBus.getInstance().post(IndexedEntity.of(copyMode ? 4 : 5));
        } else if (skipCount == images.size()) {
            ToastUtils.show(activity, activity.getString(StringIds.allSkipped));
        } else {
            ToastUtils.show(activity, StringIds.operationFailed);
        }
    }

    public void start() {
        // Resets the per-run counters, the remembered choice and both path sets before the scan
        // starts.
        doneCount = 0;
        skipCount = 0;
        chosenAction = null;
        running = true;
        existingPaths.clear();
        reservedPaths.clear();
        startMove();
    }
}
