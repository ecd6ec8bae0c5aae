// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it keeps the current
// activity and logs each UnitySendMessage so that a run can read what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
