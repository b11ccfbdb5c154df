package com.cs.sdk;

import android.content.Context;
import android.util.Log;

/**
 * SDK log. It logs under "Unity" until initLog names the tag after the app's package.
 */
public class Logger {
    private static String TAG = "Unity";

    public static void initLog(Context context) {
        TAG = "Unity-" + context.getPackageName();
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
