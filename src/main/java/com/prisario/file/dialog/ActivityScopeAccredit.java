/*
 * Gets lasting read and write access to a folder the user picks in the system folder picker, and
 * returns the folder's tree Uri as the result data. With no view provider the picker opens
 * straight away. Otherwise the provider builds a screen whose confirm action opens the picker and
 * whose cancel action ends with RESULT_CANCELED. The screen finishes when the picker returns, or
 * at once if the picker cannot be started.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.file.entity.OperationParam;

import filedialog.ScopeAccreditViewProvider;

/**
 * Asks for access to a folder through the system folder picker, for operations on files the app
 * does not own. The granted folder is kept across restarts and handed back as the result's data.
 * The app supplies the look through setViewProvider.
 */
public class ActivityScopeAccredit extends AppCompatActivity {
    public static final String EXTRA_PARAM = "operation_param";
    private static final int REQUEST_TREE = 1;
    private static ScopeAccreditViewProvider viewProvider;

    public static void setViewProvider(ScopeAccreditViewProvider provider) {
        viewProvider = provider;
    }

    public static void start(Activity activity, OperationParam param, int requestCode) {
        Intent intent = new Intent(activity, ActivityScopeAccredit.class);
        intent.putExtra(EXTRA_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param is only used to style the provider's screen; a missing extra falls back to
        // RECYCLE.
        OperationParam param = (OperationParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        if (param == null) {
            param = OperationParam.RECYCLE;
        }
        if (viewProvider == null) {
            openTreePicker();
            return;
        }
        viewProvider.setupWindow(this, param);
        setContentView(viewProvider.createView(this, this::openTreePicker, () -> {
            setResult(RESULT_CANCELED);
            finish();
        }));
        // Uses ActivityAccredit's orientation test so both screens decide landscape the same way.
        viewProvider.onOrientationChanged(this, ActivityAccredit.isLandscape(getResources().getConfiguration()));
    }

    private void openTreePicker() {
        // Starting the picker throws if no activity handles ACTION_OPEN_DOCUMENT_TREE; the screen
        // then ends canceled instead of crashing.
        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TREE) {
            return;
        }
        // A missing data intent or Uri counts as a refusal, the same as a non-OK resultCode.
        Uri tree = data != null ? data.getData() : null;
        if (resultCode == RESULT_OK && tree != null) {
            // Taking the persistable grant keeps access to the folder after the app restarts;
            // without it the permission would lapse when the process ends.
            getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            setResult(RESULT_OK, new Intent().setData(tree));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewProvider != null) {
            viewProvider.onOrientationChanged(this, ActivityAccredit.isLandscape(newConfig));
        }
    }
}
