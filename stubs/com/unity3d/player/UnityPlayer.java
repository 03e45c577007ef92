package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message for the game's scripts is logged as one line
 * naming the object, the method and the message, which is what the game would receive.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + " " + msg);
    }
}
