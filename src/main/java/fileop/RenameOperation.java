package fileop;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import opsource.FileSource;

/**
 * Renames a file or folder to its target path, which must be in the same folder and free.
 */
public class RenameOperation extends Operation {

    public RenameOperation(FileSource data) {
        super(data);
    }

    @Override
    protected boolean perform(Context context) {
        String path = getData().getPath();
        String target = getData().getTargetPath();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(target)) {
            return false;
        }
        File source = new File(path);
        File renamed = new File(target);
        if (path.equals(target)) {
            return source.exists();
        }
        boolean taken = renamed.exists() && (!path.equalsIgnoreCase(target) || isListed(renamed));
        if (!source.exists() || taken || !isLegalName(renamed.getName())) {
            return false;
        }
        boolean directory = source.isDirectory();
        if (!source.renameTo(renamed)) {
            return false;
        }
        onMoved(context, path, target, directory);
        return true;
    }

    /** A name may not be empty, ".", ".." or hold a path separator, NUL or one of \ / : * ? " < > |. */
    public static boolean isLegalName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /** True when the parent folder holds an entry with exactly this name, or cannot be listed. */
    private static boolean isListed(File file) {
        File parent = file.getParentFile();
        String[] names = parent == null ? null : parent.list();
        if (names == null) {
            return true;
        }
        for (String name : names) {
            if (name.equals(file.getName())) {
                return true;
            }
        }
        return false;
    }
}
