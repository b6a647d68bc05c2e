package filedialog;

import android.view.View;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

/**
 * The app's look for the progress of a file operation.
 */
public interface ProgressViewProvider {

    /**
     * The progress view; cancel stops the operation, hide leaves it running unseen.
     */
    View createView(DialogProgress dialog, OperationParam param, Runnable cancel, Runnable hide);

    void setupWindow(DialogProgress dialog, OperationParam param);

    /**
     * Shows the opening part, before any progress is known.
     */
    void showContent();

    /**
     * Shows the progress part once the operation is under way.
     */
    void showProgress();

    /**
     * current of maximum items are done; -1 of -1 means the operation is over.
     */
    void onProgressChanged(DialogProgress dialog, int current, int maximum);

    void onOrientationChanged(DialogProgress dialog, boolean landscape);
}
