/*
 * Loads an album's items on a background thread and, if there are any, hands them to the main
 * thread, where they move into the private space under the album's bucket name.
 */
package privacy;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.ImageOperations;
import app.gallery.db.DataManager;
import executor.AppExecutors;

/**
 * Moves a whole album into the private space, as a private album of the same name.
 */
public final class EncryptHelper {

    private EncryptHelper() {
    }

    public static void encrypt(BaseActivity activity, GroupEntity album) {
        AppExecutors.background().execute(() -> {
            List<ImageEntity> images = DataManager.getInstance().getGroupImages(album);
            // An empty album ends here, so moveToPrivateSpace is never called with no items.
            if (images.isEmpty()) {
                return;
            }
            activity.runOnUiThread(() -> ImageOperations.moveToPrivateSpace(activity, images,
                    album.getBucketName(), null));
        });
    }
}
