package fileop;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import opsource.FileSource;

/**
 * Moves a file to its target path (another album, the private space, the recycle bin, or back
 * from them). An existing target is never overwritten.
 */
public class MoveOperation extends Operation {

    public MoveOperation(FileSource data) {
        super(data);
    }

    @Override
    protected boolean perform(Context context) {
        String path = getData().getPath();
        String target = getData().getTargetPath();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(target)) {
            return false;
        }
        if (path.equals(target)) {
            return new File(path).exists();
        }
        File source = new File(path);
        boolean directory = source.isDirectory();
        if (!moveFile(source, new File(target))) {
            return false;
        }
        onMoved(context, path, target, directory);
        return true;
    }
}
