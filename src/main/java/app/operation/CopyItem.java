package app.operation;

import android.content.Context;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

/**
 * Copies an image to its target path; the copy gets its own media record.
 */
public class CopyItem extends OperationItem {

    public CopyItem(ImageEntity image) {
        super(image);
    }

    @Override
    protected boolean transfer(Context context, File source, File target) {
        if (!copyFile(source, target)) {
            return false;
        }
        addRecord(context, target.getAbsolutePath());
        return true;
    }
}
