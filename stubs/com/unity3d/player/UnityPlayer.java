// Stand-in for Unity's engine class, which the game brings: only the member that the plug-in uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The running game activity; the engine sets it in a game, the game's part does here. */
    public static Activity currentActivity;
}
