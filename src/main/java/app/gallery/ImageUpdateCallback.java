/*
 * Serves as the delegate of a restore FileTask: before each move it sets the target from the
 * item's current and original paths, and after a successful move it points the entity at that
 * target and moves its record from the bucket repository into the main database.
 */
package app.gallery;

import android.content.Context;

import app.gallery.db.DataManager;
import app.gallery.db.EntityMapper;

import com.prisario.gallery.entity.ImageEntity;

import repository.BucketRepository;

import filesystem.TargetPaths;

import fileop.Operation;

import opdelegate.OperationDelegate;

import opqueue.PathRecorder;

/**
 * Moves restored images from the bucket repository back into the main database.
 */
class ImageUpdateCallback implements OperationDelegate {
    @Override
    public void onOperated(Context context, Operation task, boolean success) {
        if (success) {
            ImageEntity image = (ImageEntity) task.getData();
            String oldPath = image.getDataPath();
            String newPath = image.getTargetPath();
            image.setDataPath(newPath);
            // Back in the library, the item is neither recycled nor private any more.
            image.setDeleteTime(0);
            image.setPrivateTime(0);
            // Runs after the path and times are reset so the main database stores the restored
            // location; oldPath is kept only to find the bucket row to drop.
            DataManager.getInstance().insert(image);
            BucketRepository.getInstance().deleteByPath(oldPath);
            PathRecorder.getInstance().put(newPath, EntityMapper.toRecord(image));
        }
    }

    @Override
    public void onPrepare(Context context, Operation task) {
        ImageEntity image = (ImageEntity) task.getData();
        image.setTargetPath(TargetPaths.forRestore(image.getDataPath(), image.getOriginalPath()));
    }
}
