/*
 * Drives the create-album dialog. It fills in a default name that is loaded off the main thread,
 * and on confirm it builds a new album under the activity's current group and opens the picture
 * picker for it.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.widget.EditText;

import app.gallery.EntityTextHelper;

import com.prisario.gallery.entity.GroupEntity;

import util.KeyboardUtils;

import callback.FolderActionListener;

import executor.AppExecutors;

class NameInputListener implements FolderActionListener  {
    final GroupListActivity activity;

    NameInputListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setupInput(EditText input) {
        AppExecutors.background().execute(() -> {
            String defaultName = EntityTextHelper.getDefaultAlbumName(activity);
            activity.runOnUiThread(() -> {
                input.setText(defaultName);
                input.setSelectAllOnFocus(true);
                KeyboardUtils.showSoftInput(input, activity);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String albumName) {
        dialog.dismiss();
        GroupEntity newAlbum = new GroupEntity();
        newAlbum.setAlbumPath(albumName);
        // The bucket id is the hash of the lowercased name, so names that differ only in case get
        // the same id.
        newAlbum.setBucketId(albumName.toLowerCase().hashCode());
        newAlbum.setBucketName(EntityTextHelper.getNameFromPath(albumName));
        newAlbum.setParentId(activity.currentGroup.getGroupEntity().getGroupId());
        AddSelectPictureActivity.start(activity, newAlbum, activity.dataType);
    }
}
