package app.operation;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import fileop.Operation;

/**
 * One item of an OperationTask: an image going from its path to its target path (another album).
 * A target that exists is replaced, since the caller queues an existing target only when the
 * user chose to replace it.
 */
public abstract class OperationItem extends Operation {

    protected OperationItem(ImageEntity image) {
        super(image);
    }

    @Override
    protected boolean perform(Context context) {
        String path = getData().getPath();
        String target = getData().getTargetPath();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(target) || path.equals(target)) {
            return false;
        }
        File source = new File(path);
        File targetFile = new File(target);
        if (!source.isFile()) {
            return false;
        }
        if (targetFile.exists()) {
            if (!targetFile.isFile() || !targetFile.delete()) {
                return false;
            }
            removeRecords(context, target, false);
        }
        return transfer(context, source, targetFile);
    }

    /** Does the copy or the move; the target is free. */
    protected abstract boolean transfer(Context context, File source, File target);
}
