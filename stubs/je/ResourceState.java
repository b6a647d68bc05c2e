/* Stand-in for the photo-editor module's resource state (editor-only helper). */
package je;

import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;

import kc.ResourceConstants;

/**
 * Whether a sticker group is on the device.
 */
public class ResourceState {

    private ResourceState() {
    }

    public static boolean isDownloaded(ResourceBean.GroupBean group) {
        if (group == null || group.getGroup_name() == null) {
            return false;
        }
        File dir = new File(ResourceConstants.STICKER_DIR + group.getGroup_name());
        String[] files = dir.list();
        return files != null && files.length > 0;
    }
}
