/*
 * Asks the user for all-files access before a file operation and reports the outcome to the caller
 * as RESULT_OK or RESULT_CANCELED. onCreate answers at once when access is already held or no view
 * provider is set. Otherwise the provider builds the screen: its allow action opens the system
 * access page and its other action cancels. The access page's return, the back key and the cancel
 * action each end the screen through answer, which sets the result and finishes.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import filedialog.AccreditViewProvider;

import permission.StoragePermission;

/**
 * Asks for all-files access before a file operation that needs it. Allow opens the system's
 * access page; the screen answers RESULT_OK once access is held, RESULT_CANCELED otherwise. The
 * app supplies the look through setViewProvider.
 */
public class ActivityAccredit extends AppCompatActivity {
    public static final String EXTRA_PARAM = "operation_param";
    private static final int REQUEST_ACCESS = 1;
    private static AccreditViewProvider viewProvider;
    private OperationParam param;

    public static void setViewProvider(AccreditViewProvider provider) {
        viewProvider = provider;
    }

    public static void start(Activity activity, OperationParam param, int requestCode) {
        Intent intent = new Intent(activity, ActivityAccredit.class);
        intent.putExtra(EXTRA_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (OperationParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        // A missing extra falls back to RECYCLE, so the provider never receives a null param.
        if (param == null) {
            param = OperationParam.RECYCLE;
        }
        // With no provider there is no screen to show, so the answer is simply whether access is
        // already held, RESULT_CANCELED if not.
        if (StoragePermission.hasAllFilesAccess() || viewProvider == null) {
            answer(StoragePermission.hasAllFilesAccess());
            return;
        }
        viewProvider.setupWindow(this, param);
        setContentView(viewProvider.createView(this,
                () -> StoragePermission.requestAllFilesAccess(this, REQUEST_ACCESS),
                () -> answer(false)));
        // Reports the starting orientation once; later rotations arrive through
        // onConfigurationChanged.
        viewProvider.onOrientationChanged(this, isLandscape(getResources().getConfiguration()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is read again from StoragePermission; the access page's resultCode is ignored.
        if (requestCode == REQUEST_ACCESS) {
            answer(StoragePermission.hasAllFilesAccess());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewProvider != null) {
            viewProvider.onOrientationChanged(this, isLandscape(newConfig));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is answered as a refusal without calling super.
        answer(false);
    }

    private void answer(boolean granted) {
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Package-private so ActivityScopeAccredit, in the same package, uses the same orientation
     * test.
     */
    static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
