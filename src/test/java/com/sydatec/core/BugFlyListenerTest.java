/*
 * Checks from the log output how BugFlyListener starts crash reporting. GameActivity serves SDK
 * values from its intent extras and logs each lookup, and the CrashReport stub logs each start
 * under tag CrashReport. startGame creates the activity, which runs the listener. waitSeconds
 * advances the main looper's virtual clock so that the listener's once-a-second readiness polls
 * run.
 */
package com.sydatec.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BugFlyListenerTest {
    /**
     * The expected start prefix when the app ID comes from the manifest meta-data BugFlyID rather
     * than from the SDK.
     */
    private static final String MANIFEST_ID = "appId: your-bugfly-app-id;";

    /**
     * Takes key/value pairs. Integer values become int extras and any other value is cast to
     * String, so another type throws ClassCastException and an odd count runs past the array.
     */
    private static GameActivity startGame(Object... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).create().get();
        // Runs only tasks already due, without moving the clock, so a start made at once is logged
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The CrashReport log lines that tell of a start. */
    private static List<String> starts() {
        // Keeps only the stub's start lines; its warnings about a missing manifest ID begin
        // otherwise and are not counted.
        return ShadowLog.getLogsForTag("CrashReport").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("init")).collect(Collectors.toList());
    }

    /** How often the SDK was asked whether it is ready. */
    private static long readyPolls() {
        return ShadowLog.getLogsForTag("GameActivity").stream()
                .filter(item -> item.msg.startsWith("GetSDKValue ReadyInitCrashReport")).count();
    }

    /**
     * The SDK path passes debug true, while the stub's manifest path passes false. The user data
     * shows up as key=value pairs from the stored map.
     */
    @Test
    public void sdkIdReadyAtOnceStartsWithTheSdkValues() {
        startGame("BugFlyID", "sdk-id", "ReadyInitCrashReport", "1", "BugFlyUrl", "https://crash.example.com/up",
                "VersionName", "2.1", "ChannelCode", "77", "DeviceAndroidID", "android-1", "DeviceMac", "02:00");

        assertEquals(1, starts().size());
        String start = starts().get(0);
        assertTrue(start, start.startsWith("init appId: sdk-id; debug: true; uploadUrl: https://crash.example.com/up;"
                + " userInfo: true;"));
        // DeviceAndroidID is expected to be stored under the key DeviceID.
        for (String pair : new String[]{"VersionName=2.1", "ChannelCode=77", "DeviceID=android-1", "DeviceMac=02:00"}) {
            assertTrue(start, start.contains(pair));
        }
        assertFalse("the SDK gave no IMEI", start.contains("Imei"));
    }

    @Test
    public void sdkIdNotReadyPollsEachSecondThenStartsOnce() {
        GameActivity game = startGame("BugFlyID", "sdk-id");
        // Takes a baseline, because creating the activity may already poll once.
        long polls = readyPolls();
        waitSeconds(3);
        // Three virtual seconds give exactly three more polls, so the listener polls once per
        // second.
        assertEquals(polls + 3, readyPolls());
        assertTrue(starts().isEmpty());

        game.getIntent().putExtra("ReadyInitCrashReport", "1");
        // One second lets the next poll see the flag; the baseline taken after it must then stay
        // fixed for five seconds.
        waitSeconds(1);
        polls = readyPolls();
        waitSeconds(5);

        assertEquals(1, starts().size());
        assertTrue(starts().get(0), starts().get(0).startsWith("init appId: sdk-id;"));
        assertEquals("no polls after the start", polls, readyPolls());
    }

    @Test
    public void sdkIdZeroStartsNothing() {
        // An ID of "0" disables everything: there is no start and not even a readiness poll.
        startGame("BugFlyID", "0", "ReadyInitCrashReport", "1");
        waitSeconds(3);

        assertTrue(starts().isEmpty());
        assertEquals(0, readyPolls());
    }

    @Test
    public void noSdkIdStartsAtOnceWithTheManifestId() {
        // Without a BugFlyID extra, the manifest ID is used at once and nothing is polled.
        startGame();

        assertEquals(1, starts().size());
        assertTrue(starts().get(0), starts().get(0).startsWith("init " + MANIFEST_ID));
        assertEquals(0, readyPolls());
    }

    @Test
    public void gameWithoutGetSdkValueFallsBackToTheManifestId() {
        // A plain Activity has no GetSDKValue, so invoke returns null and the listener must fall
        // back to the manifest.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        new BugFlyListener().onPreCreate(null);

        assertEquals(1, starts().size());
        assertTrue(starts().get(0), starts().get(0).startsWith("init " + MANIFEST_ID));
    }

    @Test
    public void onlyTheString1MeansReady() {
        // Passes an int 1, which GetSDKValue returns as Integer; only the string "1" counts as
        // ready, so polling goes on.
        startGame("BugFlyID", "sdk-id", "ReadyInitCrashReport", 1);
        long polls = readyPolls();
        waitSeconds(3);

        assertTrue(starts().isEmpty());
        assertEquals("still polling", polls + 3, readyPolls());
    }

    @Test
    public void theSdkIdIsReadAgainWhenTheSdkIsReady() {
        // The ID is read again when the SDK becomes ready. If it is "0" by then nothing starts,
        // and if it has been removed the manifest ID is used.
        GameActivity disabled = startGame("BugFlyID", "sdk-id");
        disabled.getIntent().putExtra("BugFlyID", "0").putExtra("ReadyInitCrashReport", "1");
        waitSeconds(1);
        assertTrue("an ID of 0 by then starts nothing", starts().isEmpty());

        GameActivity withdrawn = startGame("BugFlyID", "sdk-id");
        withdrawn.getIntent().removeExtra("BugFlyID");
        withdrawn.getIntent().putExtra("ReadyInitCrashReport", "1");
        waitSeconds(1);
        assertEquals(1, starts().size());
        assertTrue(starts().get(0), starts().get(0).startsWith("init " + MANIFEST_ID));
    }
}
