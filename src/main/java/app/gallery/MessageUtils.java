/*
 * Shows a short toast from any thread. On the main thread it is shown at once; otherwise it is
 * posted to the main looper through one shared Handler. The application context is used when there
 * is one, so the posted lambda captures that instead of the caller's context.
 */
package app.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages (toasts) from any thread.
 */
public class MessageUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MessageUtils() {
    }

    public static void showMessage(Context context, int resId) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, resId, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context context, int resId) {
        showMessage(context, resId);
    }
}
