/*
 * Runs a media scan while a radar animation plays, then hands the results on to
 * ScanResultActivity. The int extra "data_type", read in parseIntent, picks one of three
 * MediaScanner types and their texts. loadInBackground fetches candidates for that type and starts
 * the scanner with this activity as listener. Progress and completion callbacks switch to the UI
 * thread and check that the activity still exists before touching views. The delayed result task
 * is cancelled with the scanner on finish or destroy.
 */
package com.prisario.gallery.activity;

import app.gallery.db.DataManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.album.FeatureSwitch;
import app.dialog.DialogHelper;
import app.gallery.AppConfig;
import app.gallery.PrivacyState;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.RadarView;
import com.lb.library.AndroidUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import java.util.List;

import scan.MediaScanner;
import scan.MediaScannerType0;
import scan.MediaScannerType1;
import scan.MediaScannerType2;

public class ScanActivity extends BaseActivity implements MediaScanner.ScanListener {
    private MediaScanner scanner;
    /**
     * Comes from the intent; any value other than 1 and 2 takes the type-0 paths.
     */
    private int scanType;
    /**
     * Set when loading starts; onScanCompleted measures elapsed time from it.
     */
    private long startTime;
    /**
     * The delayed showResult call, kept so finish and onDestroy can remove it from handler.
     */
    private Runnable pendingResultTask;
    private Handler handler;
    private TextView titleText;
    private TextView countText;
    private RadarView radarView;
    private TextView subtitleText;

    /**
     * Type 2 with an empty list stops the radar and shows a dialog whose button finishes the
     * screen. Any other type opens ScanResultActivity with the list and the type, then ends this
     * screen. Nothing happens once the activity is destroyed.
     */
    private void showResult(Object data) {
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                if (scanType == 2) {
                    List results = (List) data;
                    if (results.isEmpty()) {
                        if (this.radarView != null) {
                            this.radarView.stop();
                        }
                        DialogHelper.showTwoButtonDialog(this, getString(StringIds.scanEmptyTitle),
                                getString(StringIds.scanEmptyMessage),
                                false, true, view -> finish());
                        return;
                    }
                } else {
                    ScanResultActivity.openScanResult(this, (List) data, scanType);
                    AndroidUtil.end(this);
                }
            }
        });
    }

    public static void startScanType1(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, ScanActivity.class);
        intent.putExtra("data_type", 1);
        baseActivity.startActivity(intent);
    }

    public static void startScanType0(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, ScanActivity.class);
        intent.putExtra("data_type", 0);
        baseActivity.startActivity(intent);
    }

    @Override
    public void onScanProgress(int scanned, int total) {
        // Shows the raw scanned count. When it equals total, the titles change to the done texts:
        // type 1 gets its own, every other type the generic ones.
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                this.countText.setText(String.valueOf(scanned));
                if (total == scanned) {
                    if (scanType == 1) {
                        titleText.setText(StringIds.scanDoneTitleType1);
                        subtitleText.setText(StringIds.scanDoneSubtitleType1);
                    } else {
                        titleText.setText(StringIds.scanDoneTitle);
                        subtitleText.setText(StringIds.scanDoneSubtitle);
                    }
                }
            }
        });
    }

    @Override
    public void onCountUpdated(int count) {
        // Writes the formatted count into the same view that onScanProgress writes the raw number
        // to.
        runOnUiThread(() -> this.countText.setText(getString(StringIds.scanCountFormat, count)));
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        // parseIntent has already set scanType, so the scanner and texts below follow the intent.
        TranslucentBarLinearLayout translucentBarLinearLayout = findViewById(ResourceIds.scanRoot);
        if (translucentBarLinearLayout != null) {
            translucentBarLinearLayout
                    .setTranslucent(!FeatureSwitch.isFeatureEnabled() && !isFullscreenEnabled());
        }
        CustomToolbarLayout customToolbarLayout = findViewById(ResourceIds.customToolbar);
        this.titleText = findViewById(ResourceIds.scanTitle);
        this.subtitleText = findViewById(ResourceIds.scanSubtitle);
        if (this.scanType == 1) {
            this.scanner = new MediaScannerType1();
            customToolbarLayout.setTitle(this, StringIds.scanToolbarTitleType1);
            titleText.setText(StringIds.scanningTitleType1);
            subtitleText.setText(StringIds.scanningSubtitleType1);
        } else if (this.scanType == 2) {
            this.scanner = new MediaScannerType2();
            customToolbarLayout.setTitle(this, StringIds.scanToolbarTitleType2);
            titleText.setText(StringIds.scanningTitleType2);
            subtitleText.setText(StringIds.scanningSubtitleType2);
        } else {
            // Type 0 sets only the toolbar title and leaves the title and subtitle texts
            // unchanged.
            this.scanner = new MediaScannerType0();
            customToolbarLayout.setTitle(this, StringIds.scanToolbarTitleType0);
        }
        this.countText = findViewById(ResourceIds.scanCount);
        this.countText.setText("0");
        this.radarView = findViewById(ResourceIds.scanRadar);
        this.radarView.start();
        // Main-looper handler used by onScanCompleted to post the delayed result.
        this.handler = new Handler(Looper.getMainLooper());
        startLoad();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityScan;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        this.scanType = getIntent().getIntExtra("data_type", 0);
        return super.parseIntent(bundle);
    }

    @Override
    protected Object loadInBackground(Object arg) {
        // The start time is recorded before the scanner runs. Type 1 reads its own candidate
        // source and every other type the default source.
        this.startTime = System.currentTimeMillis();
        int source = this.scanType == 1 ? AppConfig.SCAN_SOURCE_TYPE_ONE : AppConfig.SCAN_SOURCE_DEFAULT;
        List candidates = DataManager.getInstance().getScanCandidates(source);
        this.scanner.start(this, candidates, this);
        return super.loadInBackground(arg);
    }

    @Override
    public void finish() {
        // Removing the pending task keeps showResult from opening the result screen after the user
        // has left.
        if (this.handler != null) {
            Runnable task = this.pendingResultTask;
            if (task != null) {
                this.handler.removeCallbacks(task);
                this.pendingResultTask = null;
            }
        }
        this.scanner.stop();
        this.radarView.stop();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Ignored while PrivacyState reports processing. Otherwise it asks for confirmation with a
        // type-specific message and finishes only from the dialog's button.
        if (!PrivacyState.isProcessing()) {
            DialogHelper.showTwoButtonDialog(this, getString(StringIds.scanExitTitle),
                    this.scanType == 1 ? getString(StringIds.scanExitMessageType1)
                            : this.scanType == 2
                                    ? getString(StringIds.scanExitMessageType2)
                                    : getString(StringIds.scanExitMessageType0),
                    true, false, view -> finish());
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the finish cleanup for when the activity is destroyed without going through
        // finish.
        if (this.handler != null) {
            Runnable task = this.pendingResultTask;
            if (task != null) {
                this.handler.removeCallbacks(task);
                this.pendingResultTask = null;
            }
        }
        this.scanner.stop();
        this.radarView.stop();
        super.onDestroy();
    }

    @Override
    public void onScanCompleted(Object result) {
        // keep the radar animation on screen for at least 1.5 seconds
        long delay = 1500L - (System.currentTimeMillis() - this.startTime);
        // A scan that finishes 600 ms after start waits 900 ms more. One that finishes after 2000
        // ms gives -500, so the result is shown at once.
        if (delay > 0) {
            Runnable task = () -> showResult(result);
            this.pendingResultTask = task;
            this.handler.postDelayed(task, delay);
            return;
        }
        showResult(result);
    }
}
