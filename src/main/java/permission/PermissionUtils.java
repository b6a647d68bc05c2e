package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prompt.PromptManager;

import rationale.RationaleDialog;

/**
 * Runtime permissions: checks, requests (with an optional rationale dialog first) and the
 * hand-back of the results. Activity.onRequestPermissionsResult passes the result to
 * onRequestPermissionsResult, which gives it to a pending request's own callback when there is
 * one, else to the receivers that implement Callback.
 */
public final class PermissionUtils {
    /**
     * Permission type bits: pictures and videos.
     */
    public static final int TYPE_IMAGES = 1;
    public static final int TYPE_VIDEOS = 2;

    private static final Map<Integer, ResultListener> pendingListeners = new HashMap<>();

    private PermissionUtils() {
    }

    /**
     * Receives the result of a request: the granted permissions when any was granted, else the
     * denied ones through requestPermission.
     */
    public interface Callback {

        void onPermissionResult(int requestCode, List<String> permissions);

        void requestPermission(int requestCode, List<String> permissions);
    }

    /**
     * The own callback of one request.
     */
    public interface ResultListener {

        void onResult(List<String> granted, List<String> denied);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    /**
     * The permissions that read the given media types on this SDK level.
     */
    public static String[] getPermissions(int type) {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) {
            if ((type & TYPE_IMAGES) != 0) {
                list.add(Permissions.readImages());
            }
            if ((type & TYPE_VIDEOS) != 0) {
                list.add(Permissions.readVideo());
            }
        } else {
            list.add(Permissions.readStorage());
            if (Build.VERSION.SDK_INT < 30) {
                list.add(Permissions.writeStorage());
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * True while media of the given types cannot be read. On SDK 34 and up the user's partial
     * selection counts as access.
     */
    public static boolean needsPermission(Context context, int type) {
        if (Build.VERSION.SDK_INT >= 34 && hasPermissions(context, Permissions.visualUserSelected())) {
            return false;
        }
        return !hasPermissions(context, getPermissions(type));
    }

    /**
     * Asks for the media permissions of the given types. The launcher, when given, first shows
     * the app's explanation and asks only once the user agrees.
     */
    public static void request(Activity activity, int requestCode, int type, PromptManager.DialogLauncher launcher) {
        String[] permissions = getPermissions(type);
        if (Build.VERSION.SDK_INT >= 34) {
            String[] withPartial = new String[permissions.length + 1];
            withPartial[0] = Permissions.visualUserSelected();
            System.arraycopy(permissions, 0, withPartial, 1, permissions.length);
            permissions = withPartial;
        }
        final String[] requested = permissions;
        if (launcher != null) {
            launcher.launch(activity, () -> ActivityCompat.requestPermissions(activity, requested, requestCode));
        } else {
            ActivityCompat.requestPermissions(activity, requested, requestCode);
        }
    }

    /**
     * Asks for the request's permissions. Held permissions are reported at once as granted.
     * When Android suggests an explanation and the request has a rationale, that dialog comes
     * first; cancelling it reports the permissions as denied.
     */
    public static void request(PermissionRequest request) {
        Activity activity = request.getActivity();
        String[] permissions = request.getPermissions();
        if (hasPermissions(activity, permissions)) {
            int[] results = new int[permissions.length];
            onRequestPermissionsResult(request.getRequestCode(), permissions, results, activity);
            return;
        }
        RationaleDialog.Builder rationale = request.getRationale();
        if (rationale != null && shouldShowRationale(activity, permissions)) {
            rationale.createDialog(activity,
                    (dialog, which) -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
                    },
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (activity instanceof Callback) {
                            ((Callback) activity).requestPermission(request.getRequestCode(), toList(permissions));
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
        }
    }

    /**
     * Asks for the permissions and hands the result to the listener instead of the receivers.
     */
    public static void request(Activity activity, int requestCode, String[] permissions, ResultListener listener) {
        if (hasPermissions(activity, permissions)) {
            listener.onResult(toList(permissions), new ArrayList<>());
            return;
        }
        pendingListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the result into granted and denied permissions. A pending listener for the code
     * gets both lists. Otherwise each Callback receiver gets the granted list when any was
     * granted (it decides whether that is enough), else the denied list.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        ResultListener listener = pendingListeners.remove(requestCode);
        if (listener != null) {
            listener.onResult(granted, denied);
            return;
        }
        for (Object receiver : receivers) {
            if (receiver instanceof Callback) {
                if (!granted.isEmpty()) {
                    ((Callback) receiver).onPermissionResult(requestCode, granted);
                } else if (!denied.isEmpty()) {
                    ((Callback) receiver).requestPermission(requestCode, denied);
                }
            }
        }
    }

    private static List<String> toList(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(permission);
        }
        return list;
    }
}
