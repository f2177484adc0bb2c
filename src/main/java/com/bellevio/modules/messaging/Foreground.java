package com.bellevio.modules.messaging;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks whether one of the app's activities is in front, and which. WPApplication registers it;
 * MyGcmListenerService asks it (from a worker thread) before showing a chat notification.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    /** The resumed activity, empty while none is. */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Registers a tracker with the application.
     */
    public static synchronized Foreground init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    /**
     * The tracker registered by init.
     */
    public static synchronized Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return currentActivity.get() != null;
    }

    /**
     * Simple class name of the activity in front (e.g. "WPChatActivity_"), or null.
     */
    public String getCurrentActivityName() {
        Activity activity = currentActivity.get();
        return activity == null ? null : activity.getClass().getSimpleName();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<Activity>(null);
        }
    }
}
