/* Stand-in for the photo-editor module's resource locations (editor-only helper). */
package kc;

import android.os.Environment;

/**
 * Where the editor keeps downloaded resources, and the server they come from. The server address
 * points at this machine, where no resource server runs.
 */
public class ResourceConstants {
    /** Base url of the resource server (this machine). */
    public static String SERVER_URL = "http://127.0.0.1:8092/editor/";

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.editor/";
    public static final String STICKER_DIR = ROOT_DIR + "sticker/";
    public static final String GROUP_ICON_DIR = ROOT_DIR + "group_icon/";

    private ResourceConstants() {
    }
}
