package request;

import android.app.Activity;

import permission.PermissionUtils;
import permission.StoragePermission;

/**
 * Starts the request a RequestType describes.
 */
public final class RequestManager {
    /**
     * Request code of the screens started here.
     */
    public static final int REQUEST_CODE = 2005;
    private static final RequestManager INSTANCE = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when there is nothing that can be asked: the access is held already, or the
     * activity is going away.
     */
    public boolean handle(Activity activity, RequestType type) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (type.has(RequestType.ALL_FILES)) {
            if (StoragePermission.hasAllFilesAccess()) {
                return false;
            }
            StoragePermission.requestAllFilesAccess(activity, REQUEST_CODE);
            return true;
        }
        int mediaTypes = type.getFlags() & (PermissionUtils.TYPE_IMAGES | PermissionUtils.TYPE_VIDEOS);
        if (mediaTypes == 0 || !PermissionUtils.needsPermission(activity, mediaTypes)) {
            return false;
        }
        PermissionUtils.request(activity, REQUEST_CODE, mediaTypes, null);
        return true;
    }
}
