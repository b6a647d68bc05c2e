/*
 * Base for private screens that lock themselves. onCreate registers a screen-off receiver that
 * clears AppConfig.inPrivacyAlbum and posts LockPrivateEvent; onDestroy unregisters it. Outside
 * view mode three, onStop records the time and onRestart starts LockActivity when more than 500 ms
 * have passed, a password is set, the screen counts as current and shouldLock agrees. A privacy
 * confirm posts PrivacyConfirmEvent and hides the privacy view. Back with that view showing posts
 * PrivacyBackEvent before the normal back handling.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import app.album.ViewModeConfig;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.ActivityTracker;

import app.gallery.AppConfig;
import app.gallery.ImageOperations;

import db.PrivacyCallback;

import app.model.LockPrivateEvent;
import app.model.MainThreadEventBus;
import event.PrivacyBackEvent;
import event.PrivacyConfirmEvent;

public abstract class BasePrivacyActivity extends BasePreviewActivity implements PrivacyCallback {
    /**
     * elapsedRealtime of the last onStop; it stays 0 until the first stop, which blocks locking on
     * a restart before then.
     */
    private long lastStopTime;
    public View privacyView;
    private LockView lockView;
    private BroadcastReceiver screenReceiver;

    /**
     * Subclasses return false to skip the lock on restart.
     */
    protected boolean shouldLock() {
        return true;
    }

    public void lockIfNeeded() {
        // Locks only when isCurrentActivity is true and a password is set.
        if (isCurrentActivity() && ImageOperations.hasPasswordSet()) {
            LockActivity.start(this);
        }
    }

    @Override
    public void onPrivacyConfirm() {
        MainThreadEventBus.getInstance().post(new PrivacyConfirmEvent());
        hidePrivacyView();
    }

    @Override
    public void onPrivacyCancel() {
    }

    public void hidePrivacyView() {
        if (this.privacyView != null) {
            // The closed flag is set only when a privacy view exists to hide.
            AppConfig.privacyViewClosed = true;
            this.privacyView.setVisibility(View.GONE);
        }
    }

    public void dismissLock() {
        if (lockView != null) {
            lockView.cancelLock();
        }
    }

    /**
     * The space locks when the screen goes off: the next open asks for the code, and the open
     * private screens lock.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppConfig.inPrivacyAlbum = false;
                MainThreadEventBus.getInstance().post(new LockPrivateEvent());
            }
        };
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    protected void onDestroy() {
        if (screenReceiver != null) {
            try {
                // Any exception here is swallowed, such as IllegalArgumentException when the
                // receiver is not registered.
                unregisterReceiver(screenReceiver);
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ViewModeConfig.getInstance().isNotModeThree()) {
            long now = SystemClock.elapsedRealtime();
            // Example: stopped at 10,000 ms and restarted at 10,400 gives 400, so no lock;
            // restarted at 11,000 gives 1,000, above 500, so the lock checks run.
            if (lastStopTime > 0 && now - lastStopTime > 500) {
                Activity top = ActivityTracker.getInstance().getTopActivity();
                // The screen counts as current when it is the top activity, or when the top's
                // class string contains AlbumImageActivity's.
                boolean isCurrent = top == this ||
                        top.getClass().toString().contains(AlbumImageActivity.class.toString());
                if (isCurrent && ImageOperations.hasPasswordSet() && shouldLock()) {
                    LockActivity.start(this);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ViewModeConfig.getInstance().isNotModeThree()) {
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onBackPressed() {
        if (privacyView != null && privacyView.getVisibility() == View.VISIBLE) {
            // The event is posted before super handles back.
            MainThreadEventBus.getInstance().post(new PrivacyBackEvent());
        }
        super.onBackPressed();
    }

    @Override
    protected void onPreviewFrameReady(FrameLayout container) {
    }
}
