/*
 * Provides the create-album dialog for the move screen. It pre-fills the input with a unique album
 * name, checks the name the user confirms, and then moves the activity's pending images into a new
 * bucket on a background executor. The pre-filled name and the duplicate check both read the
 * activity's full group list, and the move reads the activity's move list, so those lists as they
 * stand at confirm time decide the outcome. On success the activity closes with RESULT_OK; on
 * failure only a toast appears and the activity stays open.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.model.MainThreadEventBus;
import app.model.AlbumChangeEvent;

import app.resources.StringIds;
import app.album.AlbumHelper;
import repository.BucketRepository;
import callback.FolderActionListener;
import executor.AppExecutors;

import util.KeyboardUtils;
import util.ToastUtils;

class AlbumNameDialogCallback implements FolderActionListener {

    final MoveToPrivacyAlbumActivity activity;

    AlbumNameDialogCallback(MoveToPrivacyAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setupInput(EditText editText) {
        editText.setText(AlbumHelper.generateUniqueAlbumName(activity, MoveToPrivacyAlbumActivity.getAllGroups(activity)));
        editText.setHint(StringIds.input_album_name);
        // Selecting the whole generated name on focus lets typing replace it outright.
        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showSoftInput(editText, activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String newGroupName) {
        // Trimming first means a name made only of spaces is rejected as empty, and the stored
        // bucket name has no surrounding whitespace.
        newGroupName = newGroupName.trim();
        if (TextUtils.isEmpty(newGroupName)) {
            ToastUtils.show(activity, StringIds.input_album_name);
            return;
        }
        if (AlbumHelper.containsBucketNameIn(newGroupName, MoveToPrivacyAlbumActivity.getAllGroups(activity))) {
            ToastUtils.show(activity, StringIds.album_exists);
            return;
        }
        // The dialog closes before the move starts, so the user sees the result toast from the
        // album screen.
        dialog.dismiss();
        // newGroupName was reassigned above and is not effectively final, so it is copied into a
        // local that the lambda can capture.
        String bucketName = newGroupName;
        AppExecutors.getExecutor().execute(() -> {
            if (BucketRepository.getInstance().moveToBucket(MoveToPrivacyAlbumActivity.getMoveList(activity), bucketName)) {
                // The bucket is registered only after moveToBucket reports success, so a failed
                // move adds no album.
                BucketRepository.getInstance().addBucket(bucketName);
                activity.runOnUiThread(() -> {
                    boolean multi = MoveToPrivacyAlbumActivity.getMoveList(activity).size() > 1;
                    ToastUtils.showText(activity, activity.getString(multi ? StringIds.move_success_multiple : StringIds.move_success_single, MoveToPrivacyAlbumActivity.getMoveList(activity).size()));
                    MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                });
            } else {
                activity.runOnUiThread(() -> {
                    ToastUtils.show(activity, StringIds.move_failed);
                });
            }
        });
    }

}
