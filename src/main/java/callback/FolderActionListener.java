package callback;

import android.app.Dialog;
import android.widget.EditText;

/**
 * Listener of the name-input dialogs (new folder, new album, rename): it prepares the input field
 * when the dialog is built and receives the accepted name (or the new folder's path).
 */
public interface FolderActionListener {
    /**
     * Called once with the dialog's input field, to prefill it or open the keyboard.
     */
    void setupInput(EditText editText);

    /**
     * Called with the dialog and the accepted input; the listener closes the dialog when done.
     */
    void onConfirm(Dialog dialog, String input);

    /** Same as {@link #setupInput}. */
    default void initEditText(EditText editText) {
        setupInput(editText);
    }

    /** Same as {@link #setupInput}. */
    default void onEditTextCreated(EditText editText) {
        setupInput(editText);
    }

    /** Same as {@link #setupInput}. */
    default void onInputCreated(EditText editText) {
        setupInput(editText);
    }

    /** Same as {@link #onConfirm}, with the path of the folder to create. */
    default void onCreateFolder(Dialog dialog, String path) {
        onConfirm(dialog, path);
    }
}
