// Stand-in for the Facebook SDK's FacebookSdk (an ad and sign-in service with no app id here): it
// only records that it was initialised and calls back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean sInitialized = false;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void sdkInitialize(Context applicationContext, int callbackRequestCodeOffset, InitializeCallback callback) {
        sInitialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
