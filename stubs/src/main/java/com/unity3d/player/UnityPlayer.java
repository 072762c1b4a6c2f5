// Stand-in for the Unity engine's UnityPlayer: prints each message the Java side sends to Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}, for tests. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Only records and prints here; Unity's version calls the method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
