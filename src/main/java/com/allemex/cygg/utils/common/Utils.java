/*
 * Holds the process-wide Application and the activity in front, which ResourceUtil, ToastUtils,
 * HttpNetwork and ActivityUtils read. init must run before any of them. It records the context if
 * that context is an activity, then registers a lifecycle listener once per application. That
 * listener keeps topActivity updated as activities are created or resumed.
 */
package com.allemex.cygg.utils.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class Utils {
    private static Application app;
    /**
     * Package-private so that ActivityUtils can read it. It changes only on create and resume; the
     * other lifecycle events leave it as it is.
     */
    static Activity topActivity;

    /**
     * Keeps the application and, from then on, the activity in front.
     */
    public static void init(Context context) {
        if (context instanceof Activity) {
            topActivity = (Activity) context;
        }
        // Any context, whether an activity or a service, leads to the same Application through
        // getApplicationContext.
        Application application = (Application) context.getApplicationContext();
        // A repeat init with the same application returns here, so the listener is registered only
        // once. The topActivity update above still happens on every call.
        if (application == app) {
            return;
        }
        app = application;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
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
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Application getApp() {
        return app;
    }
}
