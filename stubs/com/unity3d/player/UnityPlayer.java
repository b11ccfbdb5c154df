// Stand-in for Unity's UnityPlayer (the game engine is not part of this build). It prints each
// message that the SDK sends to Unity and keeps them so that a test can read them.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message sent, as {objectName, methodName, message}. */
    public static final List<String[]> SENT = new ArrayList<String[]>();

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        System.out.println("UnitySendMessage " + objectName + "." + methodName + "(\"" + message + "\")");
        SENT.add(new String[]{objectName, methodName, message});
    }
}
