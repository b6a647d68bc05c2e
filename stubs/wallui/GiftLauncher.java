/* Stand-in for the app-wall SDK's entry launcher: the wall has no entries, so nothing is opened. */
package wallui;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

/**
 * Opens an app-wall entry (its store page or download).
 */
public class GiftLauncher {

    public interface Listener {
        void onOpened(GiftEntity gift, boolean success);
    }

    private GiftLauncher() {
    }

    /**
     * Nothing is downloaded or opened; the listener, if any, hears that it failed.
     */
    public static void open(Activity activity, GiftEntity gift, Listener listener) {
        if (listener != null) {
            listener.onOpened(gift, false);
        }
    }
}
