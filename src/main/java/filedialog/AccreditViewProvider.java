package filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * The app's look for the access prompt of a file operation.
 */
public interface AccreditViewProvider {

    /**
     * The prompt's view; allow and deny are run by its two buttons.
     */
    View createView(ActivityAccredit activity, Runnable allow, Runnable deny);

    void setupWindow(ActivityAccredit activity, OperationParam param);

    void onOrientationChanged(ActivityAccredit activity, boolean landscape);
}
