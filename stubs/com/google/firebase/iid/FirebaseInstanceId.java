// Stand-in for Firebase's FirebaseInstanceId (a messaging service with no project here): like the
// real one before registration finishes, it has no token yet.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
