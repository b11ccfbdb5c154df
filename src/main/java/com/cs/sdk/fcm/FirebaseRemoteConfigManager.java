/*
 * Starts a single Firebase remote config fetch and activates what arrives. The result is only
 * logged, so no caller learns when the values change.
 */
package com.cs.sdk.fcm;

import com.cs.sdk.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Firebase remote config.
 */
public class FirebaseRemoteConfigManager {
    /**
     * Fetches the remote values and activates them.
     */
    public static void initModule() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // The result is true when newly fetched values were activated, and false when
                    // the values already active stayed in use.
                    Logger.i("remote config fetched, updated: " + task.getResult());
                } else {
                    Logger.e("remote config fetch failed");
                }
            }
        });
    }
}
