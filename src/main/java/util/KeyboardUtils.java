package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view. showSoftInput/showKeyboard and
 * hideSoftInput/hideKeyboard are the same operations under the names different versions use.
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the keyboard opened for the view's window.
     */
    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }
}
