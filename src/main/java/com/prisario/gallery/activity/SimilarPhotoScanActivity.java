/*
 * Scans every image from MediaRepository for similar photos on a background task, while a radar
 * animation plays. When the scan finishes, it opens SimilarPhotoActivity with the groups found.
 * initViews creates the scanner and queues this activity on TaskExecutor, and run() then fetches
 * the images and starts the scan with this activity as listener. Progress, found-count and result
 * callbacks are posted to the UI thread. Progress and result updates are skipped once the activity
 * is destroyed. finish and onDestroy both stop the scanner and the radar.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;

import data.MediaRepository;

import dialog.ConfirmDialog;

import executor.TaskExecutor;

import helper.ClickHelper;

import java.util.List;

import res.Ids;
import res.Layouts;
import res.Strings;

import scanner.SimilarPhotoScanner;

//相似照片扫描页面
public class SimilarPhotoScanActivity extends BaseActivity implements Runnable, SimilarPhotoScanner.ScanListener {
    private TextView scanCountView;
    private TextView groupCountView;
    private TextView photoCountView;
    private RadarView radarView;
    private SimilarPhotoScanner scanner;

    private void showFoundCount(int count) {
        scanCountView.setText(getString(Strings.found_count, count));
    }

    private void showScanProgress(int scanned, int total) {
        if (!isDestroyed()) {
            scanCountView.setText(String.valueOf(scanned));
            // Only when every image is scanned (for example 120 of 120) do the title and message
            // switch to the similar-scan texts. initViews sets no text for them before that.
            if (total == scanned) {
                groupCountView.setText(Strings.similar_scan_title);
                photoCountView.setText(Strings.similar_scan_message);
            }
        }
    }

    private void onScanComplete(List list) {
        if (!isDestroyed()) {
            // The groups are handed to SimilarPhotoActivity through its start method, and then
            // AndroidUtil.end is called with this activity.
            SimilarPhotoActivity.start(this, list);
            AndroidUtil.end(this);
        }
    }

    private void onBackDialogConfirm(View view) {
        finish();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The scanner must exist before the task queued at the end of this method calls run().
        scanner = new SimilarPhotoScanner();
        CustomToolbarLayout toolbarLayout = findViewById(Ids.toolbar_layout);
        toolbarLayout.setup(this, Strings.similar_photo);
        groupCountView = findViewById(Ids.scan_title);
        photoCountView = findViewById(Ids.scan_message);
        scanCountView = findViewById(Ids.scan_count);
        scanCountView.setText("0");
        radarView = findViewById(Ids.radar_view);
        radarView.start();

        TaskExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_photo_scan;
    }

    @Override
    public void onScanProgress(final int scanned, final int total) {
        runOnUiThread(() -> showScanProgress(scanned, total));
    }

    @Override
    public void onScanCount(final int count) {
        runOnUiThread(() -> showFoundCount(count));
    }

    @Override
    public void onScanResult(final List groups) {
        runOnUiThread(() -> onScanComplete(groups));
    }

    @Override
    public void finish() {
        scanner.stop();
        radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog opens only when ClickHelper.isRepeatClick returns false, so rapid back
        // presses do not stack dialogs.
        if (!ClickHelper.isRepeatClick()) {
            new ConfirmDialog(this, getString(Strings.exit_scan_title),
                    getString(Strings.exit_similar_scan_message), view -> onBackDialogConfirm(view)).show();
        }
    }

    @Override
    protected void onDestroy() {
        scanner.stop();
        radarView.stop();
        super.onDestroy();
    }

    @Override
    public void run() {
        // Loading every image from the repository happens here on the executor thread, not in
        // initViews.
        List allPhotos = MediaRepository.getInstance().getAllImages();
        scanner.scan(this, allPhotos, this);
    }
}
