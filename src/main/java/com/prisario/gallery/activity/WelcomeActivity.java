/*
 * Launch screen that decides between waiting for the main screen and asking for media access.
 * parseIntent closes the screen at once when it is not the task root; otherwise it sets
 * edge-to-edge window flags. initViews then checks access. With access, initThenDelayStart sets up
 * the ad SDKs once per process, starts the media preload and posts message 8520 with a 1500 ms
 * delay; DelayHandler answers it by showing an interstitial, whose callback opens MainActivity and
 * finishes this screen. Without access, the static version-dependent list is requested; a refusal
 * closes the whole app.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.album.AdHelper;

import permission.PermissionUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;

import data.MediaLoader;

import interceptor.PermissionInterceptor;

import permission.Permissions;

import request.PermissionRequest;

import app.resources.ResourceIdsGroupA;

import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseGalleryActivity {
    /**
     * Built with the looper of the thread that creates the activity, so message 8520 is handled
     * there; startMainActivity empties its queue.
     */
    private final Handler delayHandler = new DelayHandler(this, Looper.myLooper());
    /**
     * Raw list filled once per class load by the static block below; requestPermissions passes it
     * as is.
     */
    private static List permissions;

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupA.activity_welcome;
    }

    @Override
    public void onPermissionResult(int requestCode, List requiredPermissions) {
    }

    @Override
    public void requestPermission(int requestCode, List deniedPermissions) {
    }


    /**
     * Reached from the request callback once the grant rules there pass.
     */
    protected void onPermissionGranted() {
        initThenDelayStart();
    }

    /**
     * finishAffinity finishes this activity and those below it in the task with the same affinity;
     * the tracker then exits the app.
     */
    protected void onPermissionDenied() {
        finishAffinity();
        ActivityTracker.getInstance().exit();
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected boolean isSystemBarsEnabled() {
        return false;
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        StatusBarUtil.init(this);
        // A second launch onto an existing task ends here without window setup, and parseIntent
        // returns true instead of calling super.
        if (!isTaskRoot()) {
            AndroidUtil.end(this);
            return true;
        } else {
            setupWindowFlags();
            return super.parseIntent(savedInstanceState);
        }
    }

    /**
     * The layout extends under the status and navigation bars, and the navigation bar is drawn
     * transparent over it.
     */
    public void setupWindowFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        initStatusBar();
        checkPermissions();
    }

    private void checkPermissions() {
        // On API 30 and up, all-files access makes every other check unnecessary.
        if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            initThenDelayStart();
            return;
        }
        // On API 34 and up, holding either the legacy media set or the visual-selection permission
        // is enough, so no request is made.
        if (Build.VERSION.SDK_INT >= 34) {
            if (PermissionUtils.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS_LEGACY)
                    || PermissionUtils.hasPermissions(this, BaseActivity.VISUAL_MEDIA_PERMISSION)) {
                initThenDelayStart();
            } else {
                requestPermissions();
            }
            return;
        }
        // Below API 34 every required permission must be held; one missing one triggers the
        // request.
        if (!PermissionUtils.hasPermissions(this, BaseActivity.getRequiredPermissions())) {
            requestPermissions();
        } else {
            initThenDelayStart();
        }
    }

    private void requestPermissions() {
        PermissionRequest.with(this)
                .permissions(permissions)
                .interceptor(new PermissionInterceptor())
                .request((granted, denied) -> {
                    // Example: on API 34 the user picks "select photos", so read images is denied
                    // but visual user selected is granted; the check below lets that through as a
                    // grant.
                    if (!denied.isEmpty()) {
                        // On Android 14 a partial media selection still counts as granted
                        if (!(Build.VERSION.SDK_INT >= 34 && granted.contains(Permissions.visualUserSelected()))) {
                            onPermissionDenied();
                            return;
                        }
                    }
                    onPermissionGranted();
                });
    }

    private void initThenDelayStart() {
        // The tracker flag is set right after the SDK calls, so a later launch in the same process
        // skips them but still preloads and waits.
        if (!ActivityTracker.getInstance().isAppInitialized()) {
            AdHelper.initAds(getApplicationContext());
            AdHelper.initAdSdk(getApplicationContext());
            ActivityTracker.getInstance().setAppInitialized(true);
        }
        MediaLoader.getInstance().preload();

        // 1500 ms before DelayHandler receives 8520 and the interstitial step starts.
        delayHandler.sendEmptyMessageDelayed(8520, 1500L);
    }

    /**
     * Static bridge for DelayHandler's callback, because startMainActivity is private.
     */
    static void onDelayFinished(WelcomeActivity activity) {
        activity.startMainActivity();
    }

    private void startMainActivity() {
        // Pending 8520 messages are dropped first, so a second delivery cannot open MainActivity
        // again.
        delayHandler.removeCallbacksAndMessages(null);
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    @Override
    public boolean isFullscreenEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Permissions requested on launch, depending on the platform level
    static {
        // Example: SDK 33 asks for images, video and media location; SDK 31 asks for read and
        // write storage plus media location; SDK 29 asks only for read and write storage.
        if (Build.VERSION.SDK_INT >= 34) {
            permissions = new ArrayList();
            permissions.add(Permissions.visualUserSelected());
            permissions.add(Permissions.readImages());
            permissions.add(Permissions.readVideo());
            permissions.add(Permissions.mediaLocation());
        } else if (Build.VERSION.SDK_INT == 33) {
            permissions = new ArrayList();
            permissions.add(Permissions.readImages());
            permissions.add(Permissions.readVideo());
            permissions.add(Permissions.mediaLocation());
        } else if (Build.VERSION.SDK_INT >= 30) {
            permissions = new ArrayList();
            permissions.add(Permissions.readStorage());
            permissions.add(Permissions.writeStorage());
            permissions.add(Permissions.mediaLocation());
        } else {
            permissions = new ArrayList();
            permissions.add(Permissions.readStorage());
            permissions.add(Permissions.writeStorage());
        }
    }
}
