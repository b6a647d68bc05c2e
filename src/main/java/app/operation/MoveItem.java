package app.operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Moves an image to its target path; its media record follows it.
 */
public class MoveItem extends OperationItem {

    public MoveItem(ImageEntity image) {
        super(image);
    }

    @Override
    protected boolean transfer(Context context, File source, File target) {
        if (!moveFile(source, target)) {
            return false;
        }
        onMoved(context, source.getAbsolutePath(), target.getAbsolutePath(), false);
        return true;
    }
}
