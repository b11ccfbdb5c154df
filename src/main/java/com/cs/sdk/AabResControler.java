package com.cs.sdk;

/**
 * Told by the launcher when it pauses and resumes.
 */
public class AabResControler {
    public static void onPause() {
        Logger.i("AabResControler onPause");
    }

    public static void onResume() {
        Logger.i("AabResControler onResume");
    }
}
