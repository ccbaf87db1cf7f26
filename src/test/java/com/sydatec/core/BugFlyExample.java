/*
 * Runs a game activity under Robolectric with its SDK values in the intent and adds the readiness
 * flag three seconds in. It prints the log so the listener's polling and its single start can be
 * read.
 */
package com.sydatec.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The example, not one of the tests: a game whose SDK is ready three seconds after start.
 * It prints the log; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class BugFlyExample {
    @Test
    public void run() {
        // Sends Robolectric's shadowed log lines to standard output.
        ShadowLog.stream = System.out;
        Intent sdkValues = new Intent()
                .putExtra("BugFlyID", "sample-sdk-app-id")
                .putExtra("BugFlyUrl", "https://crash.example.com/upload")
                .putExtra("VersionName", "1.0.3")
                .putExtra("ChannelCode", "1001")
                .putExtra("DeviceAndroidID", "a1b2c3d4e5f60718")
                .putExtra("DeviceMac", "02:00:00:00:00:00");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, sdkValues).create().get();
        // The delay counts on the main looper's virtual clock, so nothing waits in real time.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> game.getIntent().putExtra("ReadyInitCrashReport", "1"), 3000);
        // Advancing five seconds runs the once-a-second polls and the flag task at three seconds,
        // leaving two more seconds in which a poll finds the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
