/* Stand-in for the ad SDK's native-ad dialog: no ad is ever shown. */
package addialog;

import android.app.Activity;

import adconfig.DialogStyle;

/**
 * Dialog that would hold a native ad. With no ad available nothing shows, and the listener hears
 * at once that the dialog was neither shown nor confirmed.
 */
public class AdDialog {

    public interface Listener {
        void onResult(boolean shown, boolean confirmed);
    }

    private AdDialog() {
    }

    public static void show(Activity activity, DialogStyle style, boolean cancelable, boolean force, Listener listener) {
        if (listener != null) {
            listener.onResult(false, false);
        }
    }
}
