/*
 * Lets the app supply the scoped-storage access prompt's view, which receives the allow and deny
 * actions, and set up its window and handle orientation changes.
 */
package filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * The app's look for the scoped-storage access prompt.
 */
public interface ScopeAccreditViewProvider {

    View createView(ActivityScopeAccredit activity, Runnable allow, Runnable deny);

    void setupWindow(ActivityScopeAccredit activity, OperationParam param);

    void onOrientationChanged(ActivityScopeAccredit activity, boolean landscape);
}
