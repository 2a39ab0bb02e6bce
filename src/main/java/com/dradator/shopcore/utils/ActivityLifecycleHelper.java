package com.dradator.shopcore.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the shop's activities (registered on the application by ShopSdkManager): the newest and the
 * one before it, whether the app is in front, and whether the process was restored by the system.
 */
public final class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {

    /**
     * Told 1 when the app comes to the foreground and 0 when it goes to the background.
     */
    public interface AppFrontBackSwitchListener {
        void onSwitch(int which);
    }

    private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
    private static final List<Activity> activities = new ArrayList<>();

    private final List<AppFrontBackSwitchListener> listeners = new ArrayList<>();
    private int startedCount = 0;
    // 0 until the first activity is created; then 1, or -1 when that activity was restored from saved state
    private int appStatus = 0;

    public static ActivityLifecycleHelper getInstance() {
        return INSTANCE;
    }

    public static Activity getLatestActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static Activity getPreviousActivity() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void addAppFrontBackSwitchListener(AppFrontBackSwitchListener listener) {
        listeners.add(listener);
    }

    private void notifySwitch(int which) {
        for (AppFrontBackSwitchListener listener : new ArrayList<>(listeners)) {
            listener.onSwitch(which);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (appStatus == 0) {
            appStatus = savedInstanceState != null ? -1 : 1;
        }
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            notifySwitch(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the latest one
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            notifySwitch(0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
