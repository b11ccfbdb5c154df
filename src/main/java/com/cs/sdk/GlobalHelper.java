package com.cs.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the current activity and moves work onto the UI thread.
 */
public class GlobalHelper {
    private static Activity mCurrentActivity = null;

    public static void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public static Activity getmCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Always posts to the main looper, so the work runs after the current call returns, even when
     * it is made on the UI thread.
     */
    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
