// Stand-in for the Unity engine's UnityPlayer: it logs each message the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
    /**
     * Only logs. The Unity engine instead calls method fn with msg on the game object named obj.
     */
    public static void UnitySendMessage(String obj, String fn, String msg) {
        Log.i("Unity", obj + "." + fn + "(" + msg + ")");
    }
}
