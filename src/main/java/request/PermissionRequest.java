package request;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import interceptor.PermissionInterceptor;

import permission.PermissionUtils;

/**
 * Asks for a list of permissions and hands both the granted and the denied ones to one callback.
 * Permissions already held are reported at once without asking.
 * <pre>PermissionRequest.with(activity).permissions(list).interceptor(i).request(callback)</pre>
 */
public final class PermissionRequest {
    /**
     * Request code of the calls made here; results come back through PermissionUtils.
     */
    public static final int REQUEST_CODE = 2100;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionInterceptor interceptor;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(List<String> list) {
        if (list != null) {
            permissions.addAll(list);
        }
        return this;
    }

    public PermissionRequest interceptor(PermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(Callback callback) {
        final PermissionInterceptor current = interceptor != null ? interceptor : new PermissionInterceptor();
        final String[] asked = permissions.toArray(new String[0]);
        current.launchRequest(activity, permissions, () ->
                PermissionUtils.request(activity, REQUEST_CODE, asked, (granted, denied) -> {
                    if (!denied.isEmpty()) {
                        current.onDenied(activity, denied);
                    }
                    callback.onResult(granted, denied);
                }));
    }

    /**
     * Receives the permissions granted and those denied.
     */
    public interface Callback {

        void onResult(List<String> granted, List<String> denied);
    }
}
