package com.prisario.base.activity;

import android.app.Application;

import com.lb.library.ActivityTracker;

/**
 * Application base: onCreate hands the application to onInit, where subclasses run their
 * one-time set-up.
 */
public class BApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityTracker.getInstance().init(this);
        onInit(this);
    }

    /**
     * Runs once, from onCreate.
     */
    public void onInit(Application application) {
    }
}
