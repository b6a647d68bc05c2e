/*
 * Handles the rename dialog for one album group. `setupInput` prefills the field and opens the
 * keyboard. `onConfirm` rejects empty or duplicate names while keeping the dialog open; otherwise
 * it dismisses the dialog and, in the background, renames the bucket's images and then the group.
 * On success it refreshes the page and posts `AlbumChangeEvent` on the UI thread.
 */
package app.gallery.page;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import app.album.AlbumHelper;
import callback.FolderActionListener;
import repository.BucketRepository;
import executor.AppExecutors;
import app.model.AlbumChangeEvent;
import app.model.MainThreadEventBus;
import app.resources.StringIds;
import util.KeyboardUtils;
import util.ToastUtils;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

class RenameAlbumCallback implements FolderActionListener {
    final BaseAlbumPage page;
    final GroupEntity group;

    RenameAlbumCallback(BaseAlbumPage page, GroupEntity group) {
        this.page = page;
        this.group = group;
    }

    @Override
    public void setupInput(EditText editText) {
        // The current name is prefilled and fully selected on focus, so typing replaces it.
        editText.setText(group.getBucketName());
        editText.setSelectAllOnFocus(true);
        editText.setHint(StringIds.enter_name);
        KeyboardUtils.showSoftInput(editText, page.activity);
    }

    @Override
    public void onConfirm(Dialog dialog, String input) {
        // Surrounding spaces are trimmed before the checks, so "  " counts as empty.
        String newName = input.trim();
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(page.activity, StringIds.enter_name);
            return;
        }
        // Duplicates are checked against the page's albums, and the dialog stays open on a clash.
        if (AlbumHelper.containsName(newName, page.getAlbums())) {
            ToastUtils.show(page.activity, StringIds.name_exists);
            return;
        }
        dialog.dismiss();
        AppExecutors.background().execute(() -> {
            List images = BucketRepository.getInstance().getBucketImages(group.getBucketName());
            // The group is renamed only after the image rename succeeds; on failure nothing is
            // refreshed and no event is posted.
            if (BucketRepository.getInstance().renameImages(images, newName)) {
                BucketRepository.getInstance().renameGroup(group, newName);
                page.activity.runOnUiThread(() -> {
                    this.page.refreshContent();
                    MainThreadEventBus.getInstance().post(new AlbumChangeEvent());
                });
            }
        });
    }
}
