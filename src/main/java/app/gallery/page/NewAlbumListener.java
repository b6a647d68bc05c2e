/*
 * Drives the page's create-album dialog. setupInput loads a default name on a background thread,
 * then fills the field on the UI thread, selects it on focus and shows the keyboard. onConfirm
 * builds a GroupEntity from the entered path, marks it as the page's pending group so a later
 * result can scroll to it, opens the picture picker for it and dismisses the dialog.
 */
package app.gallery.page;

import android.app.Dialog;
import android.widget.EditText;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.GroupEntity;

import util.KeyboardUtils;

import app.gallery.AppConfig;
import app.gallery.EntityTextHelper;

import executor.AppExecutors;

import callback.FolderActionListener;

class NewAlbumListener implements FolderActionListener {
    final AlbumListPage page;

    NewAlbumListener(AlbumListPage page) {
        this.page = page;
    }

    @Override
    public void setupInput(EditText editText) {
        AppExecutors.background().execute(() -> {
            String defaultName = EntityTextHelper.getDefaultName(page.activity);
            page.activity.runOnUiThread(() -> {
                editText.setText(defaultName);
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showSoftInput(editText, page.activity);
            });
        });
    }

    @Override
    public void onConfirm(Dialog dialog, String path) {
        GroupEntity group = new GroupEntity();
        group.setAlbumPath(path);
        // The bucket id is the hash of the lower-cased path, so paths that differ only in case get
        // the same id.
        group.setBucketId(path.toLowerCase().hashCode());
        group.setBucketName(EntityTextHelper.getBucketName(path));
        AlbumListPage.setPendingGroup(page, group);
        AddSelectPictureActivity.start(page.activity, group, AppConfig.albumMode);
        dialog.dismiss();
    }
}
