/* Stand-in for the Unity engine's player view: the engine itself is not part of this project. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * An empty view here, in which no engine runs or renders.
     */
    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Delivers a message to a method of a game object; here it is logged under the tag "Unity". */
    public static void UnitySendMessage(String object, String method, String text) {
        Log.d("Unity", object + "." + method + "(" + text + ")");
    }
}
