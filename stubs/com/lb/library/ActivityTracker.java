/* Stand-in for the com.lb.library utility library: its application-state singleton (the
 * application context, the stack of live activities and a few app-wide flags). Written for
 * this project from the calls the code makes. */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application and tracks the live activities in start order. The library knew it
 * under several names (AppContextHolder, ActivityStack, AppState, ...); those are thin aliases
 * of this class.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();
    private Application application;
    private boolean appInitialized;
    private boolean adsInitialized;

    protected ActivityTracker() {
    }

    /**
     * The shared instance. When nobody called {@link #init} yet, the running application is
     * looked up and registered, so activities created from then on are tracked.
     */
    public static ActivityTracker getInstance() {
        if (INSTANCE.application == null) {
            Application app = currentApplication();
            if (app != null) {
                INSTANCE.init(app);
            }
        }
        return INSTANCE;
    }

    /**
     * Called once from the application's onCreate, so that every activity is tracked from the
     * start.
     */
    public synchronized void init(Application app) {
        if (app == null || application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            activities.clear();
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (Throwable e) {
            return null;
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * The activity started last that is still alive, or null.
     */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    public int getSize() {
        return getActivityCount();
    }

    public int getCount() {
        return getActivityCount();
    }

    /**
     * Finishes every live activity, the newest first.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<>(activities);
        }
        for (int i = copy.size() - 1; i >= 0; i--) {
            Activity activity = copy.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Leaves the app: finishes every activity and forgets the app-wide flags.
     */
    public void exit() {
        finishAll();
        release();
    }

    /**
     * Resets the app-wide flags, as at a cold start.
     */
    public void release() {
        appInitialized = false;
        adsInitialized = false;
    }

    public boolean isAppInitialized() {
        return appInitialized;
    }

    public void setAppInitialized(boolean appInitialized) {
        this.appInitialized = appInitialized;
    }

    public boolean isAdsInitialized() {
        return adsInitialized;
    }

    public void setAdsInitialized(boolean adsInitialized) {
        this.adsInitialized = adsInitialized;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        addIfMissing(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addIfMissing(activity);
    }

    /**
     * An activity created before the tracker was set up is picked up when it starts or resumes.
     */
    private synchronized void addIfMissing(Activity activity) {
        if (!activities.contains(activity) && !activity.isFinishing()) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
