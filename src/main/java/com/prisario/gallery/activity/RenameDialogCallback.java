/*
 * Runs the story rename dialog: it fills the input with the current name, selects all of it and
 * shows the keyboard. On confirm, a blank name only shows a toast. Otherwise the new name is set
 * at once and the rename is saved on the background executor. Success posts EmptyHolderTwelfth,
 * shows a toast and dismisses the dialog; failure puts the old name back on the UI thread and
 * shows an error toast.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.model.MainThreadEventBus;
import app.model.EmptyHolderTwelfth;

import util.ToastUtils;
import util.KeyboardUtils;

import app.resources.StringIds;

import app.resources2.StringResourceIds;

import callback.FolderActionListener;

import executor.AppExecutors;

class RenameDialogCallback implements FolderActionListener {
    final MemoryPreviewActivity activity;

    RenameDialogCallback(MemoryPreviewActivity memoryPreviewActivity) {
        this.activity = memoryPreviewActivity;
    }

    @Override
    public void setupInput(EditText editText) {
        editText.setText(this.activity.getStory().getBucketName());
        editText.setHint(StringIds.rename_hint);
        editText.setSelectAllOnFocus(true);
        KeyboardUtils.showKeyboard(editText, this.activity);
    }

    @Override
    public void onConfirm(final Dialog dialog, final String newName) {
        // The check trims, so a name of only spaces is rejected, but an accepted name is stored
        // untrimmed.
        if (TextUtils.isEmpty(newName.trim())) {
            ToastUtils.showToast(this.activity, this.activity.getString(StringIds.name_empty));
        } else {
            // The old name is kept so a failed rename can restore it.
            final String oldName = activity.getStory().getBucketName();
            activity.getStory().setBucketName(newName);
            AppExecutors.getBackgroundExecutor().execute(() -> {
                if (DataManager.getInstance().renameStory(activity.getStory())) {
                    MainThreadEventBus.getInstance().post(EmptyHolderTwelfth.create());
                    ToastUtils.showToastRes(activity, StringIds.rename_success);
                    dialog.dismiss();
                    return;
                }
                activity.runOnUiThread(() -> activity.getStory().setBucketName(oldName));
                ToastUtils.showToastRes(activity, StringResourceIds.titleResId);
            });
        }
    }
}
