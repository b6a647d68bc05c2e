/*
 * Static ad glue for the app. initAdSdk sets up billing, the app wall and AdManager, and hands
 * AdManager callbacks that fill its ad, activity and slot settings through the configure methods.
 * Later calls show interstitials for the main, exit and feature slots, forward touches, and
 * release both managers in stopAds. A static flag set by setAdPending lets showMainAdIfPending
 * show a held-back ad once, and only while the main screen is resumed.
 */
package app.album;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.prisario.gallery.activity.ActivityFeedback;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;
import com.lb.library.ActivityTracker;

import addialog.AdDialog;

import adconfig.ActivitySettings;
import adconfig.AdSettings;
import adconfig.DialogStyle;
import adconfig.SlotSettings;

import adrequest.ExitInterstitialRequest;
import adrequest.FeatureInterstitialRequest;
import adrequest.MainInterstitialRequest;

import ads.AdInitConfig;
import ads.AdManager;

import app.gallery.AppConfig;
import app.gallery.BillingManager;
import app.resources.DrawableIds;

import appwall.AppWallConfig;
import appwall.AppWallManager;

import prompt.OptionDialog;
import prompt.OptionDialogConfig;

import ui.theme.ThemeManager;

import util.Logger;

/**
 * 广告工具类
 */
public abstract class AdHelper {

    /**
     * Set through setAdPending and always cleared by showMainAdIfPending, whether or not the ad
     * was shown.
     */
    private static boolean adPending;

    /**
     * 配置广告参数
     */
    public static void configureInterstitials(AdSettings builder) {
        // The master switch follows AppConfig.adEnabled. The feature interstitial slot option is
        // turned on and the main interstitial one is turned off.
        builder.setEnabled(AppConfig.adEnabled)
                .setTypeEnabled(6, false)
                .setTypeEnabled(1, true)
                .setOption("enter_app_open_ad", false)
                .setSlotOption("ADMOB_INTERSTITIAL_FEATURES", true)
                .setSlotOption("ADMOB_INTERSTITIAL_MAIN", false);
    }

    /**
     * 配置广告位
     */
    public static void configureAdSlots(SlotSettings builder) {
        builder.addSlot("ADMOB_BANNER")
                .addSlot("ADMOB_INTERSTITIAL_FEATURES")
                .addSlot("ADMOB_NATIVE");
    }

    /**
     * 配置activity
     */
    public static void configureActivities(ActivitySettings builder) {
        builder.addActivity(ActivityFeedback.class);
    }

    public static void showFeedback(BaseActivity activity) {
        OptionDialog.show(activity, new OptionDialogConfig()
                .setCancelable(true)
                .setOnOptionClickListener(index -> {
                    // Option 0 asks AdManager for the more-apps page and option 1 finishes every
                    // tracked activity; any other index does nothing.
                    if (index == 0) {
                        AdManager.getInstance().showMoreApps();
                    } else if (index == 1) {
                        ActivityTracker.getInstance().finishAll();
                    }
                }));
    }

    //停止广告
    public static void stopAds() {
        AdManager.getInstance().release();
        AppWallManager.getInstance().release();
    }

    //显示对话框
    public static void showDialog(BaseActivity activity) {
        // The dialog's result callback is empty, so neither outcome starts further work here.
        AdDialog.show(activity, new DialogStyle()
                .setDark(ThemeManager.getInstance().getTheme().isDark()), false, false, (shown, confirmed) -> {
        });
    }

    public static void initAds(Context context) {
    }

    //初始化广告SDk
    public static void initAdSdk(Context context) {
        // Runs in this order: billing init, then the app wall with auto-show off, then AdManager.
        BillingManager.initBilling();
        AppWallManager.getInstance().init(context, new AppWallConfig()
                .setEnabled(AppConfig.adEnabled)
                .setIconRes(DrawableIds.appWallIcon)
                .setAutoShow(false));
        // Each callback casts the library's argument to the concrete settings type its configure
        // method takes; an argument of any other type would throw ClassCastException.
        AdManager.getInstance().init(context, new AdInitConfig()
                .onAdSettings(initInterstitial -> configureInterstitials((AdSettings) initInterstitial))
                .onActivitySettings(initBillView -> configureActivities((ActivitySettings) initBillView))
                .onSlotSettings(initAdConfig -> configureAdSlots((SlotSettings) initAdConfig)));
        if (Logger.debug) {
            AdManager.getInstance().enableDebug();
        }
    }

    //处理触摸事件
    public static void dispatchTouch(Activity activity, MotionEvent ev) {
        AdManager.getInstance().dispatchTouchEvent(activity, ev);
    }

    public static void onResume(Context context) {
    }

    public static void setAdPending(boolean show) {
        adPending = show;
    }

    public static void showMainInterstitial(Activity activity, Runnable runnable) {
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_MAIN", new MainInterstitialRequest(activity)
                .setOnClosed(() -> {
                    // Runs only from the close callback: the app open is counted first, then the
                    // caller's runnable runs.
                    BillingManager.countAppOpen();
                    runnable.run();
                }));
    }

    public static void showExitInterstitial(Activity activity, Runnable runnable) {
        // The exit dialog is dark or light to match the current theme, and the caller's runnable
        // is passed as the exit action.
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_EXIT", new ExitInterstitialRequest(activity)
                .setStyle(new DialogStyle().setDark(ThemeManager.getInstance().getTheme().isDark()))
                .setAdEnabled(AppConfig.adEnabled)
                .setOnExit(runnable));
        AdManager.getInstance().setActive(false);
    }

    //显示插页广告
    public static void showFeatureInterstitial(Activity activity, Runnable runnable) {
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_FEATURES", new FeatureInterstitialRequest(activity, "gallery")
                .setInterval(20)
                .setStartCount(1)
                .setOnClosed(runnable));
    }

    public static void showMainAdIfPending(MainActivity activity) {
        if (adPending) {
            // Shows the pending ad only when the activity is at least RESUMED. Otherwise the held
            // ad is dropped rather than deferred, because the flag is reset below either way.
            if (activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                AdManager.getInstance().showPendingAd(activity, null);
            }
        }
        adPending = false;
    }

}
