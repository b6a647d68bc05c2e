/*
 * Full-screen lock screen that hosts a LockView and relays its outcome over the main-thread event
 * bus. Unlocking posts UnlockPrivateEvent and closes the screen, while back posts CancelLockEvent.
 * While shown it is registered with LockManager, which sends countdown ticks on to the view. A
 * PasswordResetEvent closes the screen, which relies on the bus registration this class turns on.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bus.EventHandler;

import core.LockManager;

import app.model.CancelLockEvent;
import app.model.UnlockPrivateEvent;
import app.model.MainThreadEventBus;
import app.model.PasswordResetEvent;

import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.lock.LockView;

import lock.LockCallback;

import util.ScreenUtils;

public class LockActivity extends BasePrivacyActivity implements LockCallback, LockManager.Listener {

    private LockView lockView2;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Any exception the view throws while updating the time is swallowed, so a tick cannot crash
     * the screen.
     */
    @Override
    public void onTick(long millis) {
        try {
            if (lockView2 != null) {
                lockView2.updateTime(millis);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        CustomToolbarLayout titleLayout = findViewById(ResourceIds.toolbar_layout);
        titleLayout.setTitle(this, StringIds.lock_title);
        lockView2 =  findViewById(ResourceIds.lock_view);
        lockView2.setCallback(this);
        // Registration is undone in onLockReset and in onDestroy.
        LockManager.getInstance().register(this);
    }

    @Override
    public boolean isPreviewEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_lock;
    }

    @Override
    public void onUnlocked() {
        MainThreadEventBus.getInstance().post(new UnlockPrivateEvent());
        finish();
    }

    @Override
    public void onLockCancel() {
    }

    /**
     * The view is released on each way out that goes through finish: unlock, password reset or
     * back.
     */
    @Override
    public void finish() {
        if (lockView2 != null) {
            lockView2.release();
        }
        super.finish();
    }

    @Override
    protected boolean shouldRegisterBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cancel event goes out before the screen closes.
        MainThreadEventBus.getInstance().post(new CancelLockEvent());
        super.onBackPressed();
    }

    @EventHandler
    public void onPasswordReset(PasswordResetEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is read again on each resume, and startEntry is posted to the view's
        // message queue rather than called directly.
        if (lockView2 != null) {
            lockView2.setLandscape(ScreenUtils.isLandscape(this));
            lockView2.post(() -> lockView2.startEntry());
        }
    }

    @Override
    protected void onDestroy() {
        LockManager.getInstance().unregister();
        super.onDestroy();
    }

    /**
     * A reset clears the view and stops the LockManager callbacks; onDestroy unregisters again.
     */
    @Override
    public void onLockReset() {
        lockView2.reset();
        LockManager.getInstance().unregister();
    }
}
