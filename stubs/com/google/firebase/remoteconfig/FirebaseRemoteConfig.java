// Stand-in for Firebase Remote Config (a config service with no project here): a fetch finds no
// new values, so nothing is activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>(true, false);
    }
}
