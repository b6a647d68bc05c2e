package permission;

/**
 * Names of the media permissions.
 */
public final class Permissions {

    private Permissions() {
    }

    /**
     * Access to the photos and videos the user picked (SDK 34 and up).
     */
    public static String visualUserSelected() {
        return "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";
    }

    public static String readImages() {
        return "android.permission.READ_MEDIA_IMAGES";
    }

    public static String readVideo() {
        return "android.permission.READ_MEDIA_VIDEO";
    }

    public static String mediaLocation() {
        return "android.permission.ACCESS_MEDIA_LOCATION";
    }

    public static String readStorage() {
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static String writeStorage() {
        return "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
