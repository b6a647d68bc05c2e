package alert;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the showing tracked CommonDialogs so that one answer can close them all.
 */
public final class DialogManager {
    private static final List<Dialog> dialogs = new ArrayList<>();

    private DialogManager() {
    }

    static void add(Dialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    static void remove(Dialog dialog) {
        dialogs.remove(dialog);
    }

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // Its window is already gone.
            }
        }
        dialogs.clear();
    }
}
