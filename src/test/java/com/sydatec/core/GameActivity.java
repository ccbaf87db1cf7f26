/*
 * Test activity that plays the Unity game for BugFlyListener, which reaches GetSDKValue only by
 * reflection through BaseListener.invoke.
 */
package com.sydatec.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The game's part, standing in for the Unity game's activity: it starts the listener before its
 * own onCreate and answers the SDK's values from its intent's extras.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before onPreCreate, since invoke calls methods on currentActivity.
        UnityPlayer.currentActivity = this;
        new BugFlyListener().onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public Object GetSDKValue(String key) {
        Bundle extras = getIntent().getExtras();
        // Returns the extra as stored, so an int extra comes back as Integer, not as the string
        // "1"; the result is null when the extra is missing.
        Object value = extras == null ? null : extras.get(key);
        Log.d("GameActivity", "GetSDKValue " + key + ": " + value);
        return value;
    }
}
