package fileop;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import opsource.FileSource;

/**
 * Deletes a file for good (or a folder with its content), with its media record. A file that is
 * already gone counts as deleted, so its record can still be dropped.
 */
public class DeleteOperation extends Operation {

    public DeleteOperation(FileSource data) {
        super(data);
    }

    @Override
    protected boolean perform(Context context) {
        String path = getData().getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        boolean directory = file.isDirectory();
        if (file.exists() && !deleteFile(file)) {
            return false;
        }
        removeRecords(context, path, directory);
        return true;
    }
}
