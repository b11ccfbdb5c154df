/*
 * Logs each message at debug level under the SDK tag, then passes it unchanged to
 * UnityPlayer.UnitySendMessage, which delivers it to methodName on the named Unity object.
 */
package com.cs.sdk;

import com.unity3d.player.UnityPlayer;

/**
 * Sends results back to Unity's C# side.
 */
public class UnityHelper {
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Logger.d("UnitySendMessage " + objectName + "." + methodName + " >> " + message);
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }
}
