/*
 * Accepts readable, non-hidden directories and files whose lowercased name ends with a suffix from
 * FileTypes.getSuffixes(false); a null image rejects every file.
 */
package gallery.folder;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import media.FileTypes;

public class ImageFileFilter implements FileFilter {

    private final ImageEntity image;

    public ImageFileFilter(ImageEntity image) {
        this.image = image;
    }

    @Override
    public boolean accept(File file) {
        if (image == null) {
            return false;
        }
        if (canList(file)) {
            List<String> suffixes = FileTypes.getSuffixes(false);
            // Directories pass whatever their name, so a browser using this filter can descend
            // into them.
            if (file.isDirectory()) {
                return true;
            }
            String lower = file.getName().toLowerCase();
            for (String suffix : suffixes) {
                if (lower.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canList(File file) {
        return file.exists() && file.canRead() && !file.isHidden();
    }
}
