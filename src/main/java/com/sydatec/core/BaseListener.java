/*
 * Base for listeners that run before the game activity's onCreate; invoke calls a public method of
 * UnityPlayer.currentActivity by name through reflection.
 */
package com.sydatec.core;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class BaseListener {
    /**
     * Called by the game's activity before its own onCreate. Listeners override it.
     */
    public void onPreCreate(Bundle saveInstanceState) {
    }

    /**
     * Calls the public method of this name and parameter types on the game's activity, and
     * returns its result, or null when the call can't be made.
     */
    public Object invoke(String methodName, Class[] parameterTypes, Object... args) {
        try {
            Method method = UnityPlayer.currentActivity.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(UnityPlayer.currentActivity, args);
        } catch (Exception e) {
            // Every failure, including a null currentActivity or an exception thrown inside the
            // called method, ends here as null; a void method also yields null.
            Log.e("BaseListener", "invoke " + methodName + " failed", e);
            return null;
        }
    }
}
