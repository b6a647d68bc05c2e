/*
 * Handler that, on message 8520, shows the main interstitial and then, from the interstitial's
 * callback, has WelcomeActivity open the main screen.
 */
package com.prisario.gallery.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.album.AdHelper;

class DelayHandler extends Handler {
    final WelcomeActivity activity;

    DelayHandler(WelcomeActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 8520) {
            DelayHandler handler = this;
            AdHelper.showMainInterstitial(activity, () ->
                    WelcomeActivity.onDelayFinished(handler.activity));
        }
    }
}
