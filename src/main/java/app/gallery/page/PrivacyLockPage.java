/*
 * Shows the privacy space's lock screen and routes LockView callbacks and event-bus messages to
 * the host PrivacyActivity. The constructor registers with PrivacyManager, inflates the page, and
 * opens password setup if privacy is not yet enabled. A lock is deferred as a Runnable posted on
 * the LockView's queue; pendingLock keeps it so a new schedule or a cancel can remove it. The
 * finished flag, set by lockAndExit, blocks both new schedules and a lock already posted. Password
 * reset events and lockAndExit all ask the activity to reload its page.
 */
package app.gallery.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import bus.EventHandler;

import app.model.PasswordResetEvent;

import app.gallery.PrivacyManager;

import app.lock.LockListener;

import menu.MenuItem;

import app.model.ConfigurationHolder;
import app.model.EmptyHolderEleventh;
import app.model.EmptyHolderSecond;
import app.model.MainThreadEventBus;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import util.ScreenUtils;

import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SetEmailActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;

import java.util.ArrayList;
import java.util.List;

//隐私锁定页面
public class PrivacyLockPage extends BaseContentPage implements LockListener, PrivacyManager.Listener {
    private Runnable pendingLock;
    private LockView lockView;
    private boolean finished;

    public PrivacyLockPage(BaseGalleryActivity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        PrivacyManager.getInstance().addListener(this);
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.page_privacy_lock, null);
        Toolbar toolbar = rootView.findViewById(ResourceIds.toolbar);
        if (toolbar != null) {
            View toolBarView = activity.getLayoutInflater().inflate(ResourceIdsGroupA.toolbar_main, null);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the inflated toolbar fills the width
            // and wraps its height.
            toolbar.addView(toolBarView, new Toolbar.LayoutParams(-1, -2));
            toolBarView.findViewById(ResourceIds.search_button).setVisibility(View.GONE);
            toolBarView.findViewById(ResourceIds.more_button).setOnClickListener(this);
        }
        lockView = rootView.findViewById(ResourceIds.lock_view);
        lockView.setCallback(this);
        // First use: a password or pattern is set first; its PasswordResetEvent opens the space.
        if (!PrivacyManager.getInstance().isEnabled()) {
            SetPasswordActivity.open(activity);
        }
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void setLockTime(long timeout) {
        // Any exception from the lock view is printed and swallowed, so a failed timeout update
        // does not reach the caller.
        try {
            if (lockView != null) { //防止锁屏界面未初始化
                lockView.setTimeout(timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleLock() {
        if (lockView != null && !finished) {
            // Removing the earlier Runnable leaves at most one lock pending, so repeated calls
            // collapse into one.
            if (pendingLock != null) {
                lockView.removeCallbacks(pendingLock);
            }
            Runnable r = pendingLock = () -> {
                // Cleared first so that a cancel arriving after the Runnable has started does not
                // try to remove it.
                pendingLock = null;
                if (finished) { //触发时，隐私已完成，返回
                    return;
                }
                lockView.lockNow();
            };
            // post runs the lock on a later pass of the main loop rather than inside this call.
            lockView.post(r);
        }
    }

    public void cancelScheduledLock() {
        if (lockView == null) {
            return;
        }
        if (pendingLock != null) {
            lockView.removeCallbacks(pendingLock);
            pendingLock = null;
        }
        // cancelLock is called even when nothing was pending, so the view's own lock is cancelled
        // as well.
        lockView.cancelLock();
    }

    @Override
    public void lockAndExit() {
        // Set before cancelling, so any lock Runnable that still runs returns without locking.
        finished = true;
        cancelScheduledLock();
        ((PrivacyActivity) activity).reloadPage();
    }

    @Override
    public void attach(ViewGroup parent) {
        MainThreadEventBus.getInstance().register(this);
        super.attach(parent);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        // A lock still queued when the page leaves the screen is dropped.
        cancelScheduledLock();
        super.detach();
    }

    @Override
    public List<MenuItem> getMenuItems() {
        List<MenuItem> list = new ArrayList<>();
        list.add(MenuItem.of(StringIds.menu_common));
        return list;
    }

    @EventHandler
    public void onConfigChange(ConfigurationHolder t) {
        if (lockView != null) {
            lockView.setLandscape(t.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @EventHandler
    public void onPasswordReset(EmptyHolderEleventh empty) {
        ((PrivacyActivity) activity).reloadPage();
    }

    @EventHandler
    public void onPasswordReset(PasswordResetEvent empty) {
        ((PrivacyActivity) activity).reloadPage();
    }

    @EventHandler
    public void onResume(EmptyHolderSecond t) {
        if (lockView != null) {
            lockView.setLandscape(ScreenUtils.isLandscape(activity));
        }
    }

    @Override
    public void resetLock() {
        // Unlocks the view first, then records the unlocked state in PrivacyManager.
        lockView.unlockNow();
        PrivacyManager.getInstance().markUnlocked();
    }

    @Override
    public void onForgotPassword() {
        SetEmailActivity.start(activity);
        // The view is unlocked 500 ms after SetEmailActivity is started, not at once.
        lockView.postDelayed(() -> lockView.unlockNow(), 500);
    }

}
