/*
 * Runs a scan for missing photos on a background task while a radar animation plays, and shows the
 * running count on screen. initViews creates the scanner, fills in the fixed texts, starts the
 * radar and hands this activity to TaskExecutor as a Runnable. Its run() then calls scan with this
 * activity as both context and listener. Scanner callbacks are posted to the UI thread and skipped
 * once the activity is destroyed. An empty result opens a dialog that cannot be cancelled and
 * closes the screen when confirmed. Both finish and onDestroy stop the scanner and the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;

import dialog.ConfirmDialog;

import executor.TaskExecutor;

import java.util.List;

import res.Ids;
import res.Layouts;
import res.Strings;

import scanner.MissingPhotoScanner;

import base.BaseDialog;

//缺失照片页面
public class MissingPhotoScanActivity extends BaseActivity implements Runnable, MissingPhotoScanner.ScanListener {
    private TextView scanCountView;
    private MissingPhotoScanner photoScanner;
    private RadarView radarView;

    private void onBackDialogConfirm(View view) {
        finish();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The scanner must exist before the task queued below runs, because run() and finish()
        // both use this field.
        photoScanner = new MissingPhotoScanner();
        CustomToolbarLayout toolbarLayout = findViewById(Ids.toolbar_layout);
        toolbarLayout.setup(this, Strings.missing_photo);
        TextView textView1 = findViewById(Ids.scan_title);
        textView1.setText(Strings.missing_photo_scan_title);
        TextView textView2 = findViewById(Ids.scan_message);
        textView2.setText(Strings.missing_photo_scan_message);
        scanCountView = findViewById(Ids.scan_count);
        scanCountView.setText("0");
        radarView = findViewById(Ids.radar_view);
        radarView.start();
        // The scan runs on the executor rather than here, so initViews returns at once and the
        // radar keeps animating.
        TaskExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_photo_scan;
    }

    @Override
    public void onScanProgress(final int count) {
        // Scanner callbacks arrive on the scan thread, so the count is posted to the UI thread
        // before the TextView is touched.
        runOnUiThread(() -> showScanCount(count));
    }

    @Override
    public void onScanResult(final List list) {
        runOnUiThread(() -> onScanFinished(list));
    }

    @Override
    public void finish() {
        // Stops the scan and the radar before the activity closes. onDestroy makes the same two
        // calls, so a normal finish calls stop twice.
        photoScanner.stop();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. Only confirming this dialog reaches finish()
        // through onBackDialogConfirm.
        new ConfirmDialog(this, getString(Strings.exit_scan_title), getString(Strings.exit_missing_scan_message), view -> onBackDialogConfirm(view)).show();
    }

    @Override
    protected void onDestroy() {
        photoScanner.stop();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void run() {
        photoScanner.scan(this, this);
    }

    private void showScanCount(int count) {
        // A result posted after the activity is destroyed is dropped instead of updating a dead
        // view.
        if (!isDestroyed()) {
            scanCountView.setText(String.valueOf(count));
        }
    }

    //没有缺失照片时提示并关闭页面
    private void onScanFinished(List list) {
        // Only an empty result reaches the dialog. A destroyed activity or a non-empty list
        // returns here.
        if (isDestroyed() || !list.isEmpty()) {
            return;
        }
        if (radarView != null) {
            radarView.stop();
        }
        BaseDialog dialog = new ConfirmDialog(this, getString(Strings.no_missing_photo), getString(Strings.no_missing_photo_message), true, v -> onDialogConfirm(v));
        // With back and outside taps disabled, confirming is the only way out of the dialog, and
        // confirming finishes the screen.
        dialog.setCancelOnBack(false);
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
    }

    private void onDialogConfirm(View view) {
        finish();
    }
}
