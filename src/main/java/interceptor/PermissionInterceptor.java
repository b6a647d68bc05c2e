package interceptor;

import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Hooks around a permission request: launchRequest runs before Android is asked (it may explain
 * first, then proceeds), onDenied after a denial.
 */
public class PermissionInterceptor {

    /**
     * Asks straight away.
     */
    public void launchRequest(Activity activity, List<String> permissions, Runnable proceed) {
        proceed.run();
    }

    /**
     * A permission denied for good (Android no longer shows its prompt) can only be granted in
     * the system settings; the user is told so.
     */
    public void onDenied(Activity activity, List<String> denied) {
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, "Allow the permission in the app's settings to continue", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
