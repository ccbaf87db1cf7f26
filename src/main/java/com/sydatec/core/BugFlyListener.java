/*
 * Sets up the crash reporter from values read through invoke with GetSDKValue keys. onPreCreate
 * picks one of three paths from the BugFlyID value: "0" leaves reporting off, a missing value
 * falls back to the manifest id, and any other value goes to tryInitBugFly. That method
 * initializes at once if canInitBugFly reports readiness, and otherwise polls on the handler each
 * second until it does. initBugFly then attaches version, channel and device values as user data
 * and starts reporting.
 */
package com.sydatec.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.friendtimes.bugfly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

public class BugFlyListener extends BaseListener{
    /**
     * Built with the no-argument constructor, so posted polls run on the looper of the thread that
     * creates this listener.
     */
    Handler handler = new Handler();
    public boolean canInitBugFly(){
        // Only a String equal to "1" counts as ready; any other value or type, including null,
        // keeps tryInitBugFly polling.
        Object readyInitCrashReport = this.invoke("GetSDKValue", new Class[]{String.class}, "ReadyInitCrashReport");
        return readyInitCrashReport != null && "1".equals(readyInitCrashReport);
    }

    public void initBugFly() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        // Each lookup may return null, and a null value is simply not attached to the strategy or
        // user data below.
        Object bugFlyIdObj = this.invoke("GetSDKValue", new Class[]{String.class}, "BugFlyID");
        Object versionNameObj = this.invoke("GetSDKValue", new Class[]{String.class}, "VersionName");
        Object channelCodeObj = this.invoke("GetSDKValue", new Class[]{String.class}, "ChannelCode");
        Object deviceIDObj = this.invoke("GetSDKValue", new Class[]{String.class}, "DeviceAndroidID");
        Object deviceMacObj = this.invoke("GetSDKValue", new Class[]{String.class}, "DeviceMac");
        Object imeiObj = this.invoke("GetSDKValue", new Class[]{String.class}, "DeviceImei");
        Object bugFlyUrlObj = this.invoke("GetSDKValue", new Class[]{String.class}, "BugFlyUrl");
        Log.d("MainActivity", "deviceID : " + deviceIDObj + "; deviceMac : " + deviceMacObj + "; channelCode : " + channelCodeObj + "; versionName : " + versionNameObj);

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setEnableUserInfo(true);
        if (bugFlyUrlObj != null) {
            strategy.setUploadUrl(bugFlyUrlObj.toString());
        }

        if (versionNameObj != null) {
            CrashReport.putUserData(context, "VersionName", versionNameObj.toString());
        }
        if (channelCodeObj != null) {
            CrashReport.putUserData(context, "ChannelCode", channelCodeObj.toString());
        }
        if (deviceIDObj != null) {
            CrashReport.putUserData(context, "DeviceID", deviceIDObj.toString());
        }
        if (deviceMacObj != null) {
            CrashReport.putUserData(context, "DeviceMac", deviceMacObj.toString());
        }
        if (imeiObj != null) {
            CrashReport.putUserData(context, "Imei", imeiObj.toString());
        }

        // Same three-way choice as onPreCreate: "0" keeps reporting off, another id is passed
        // explicitly, and null makes the library read the id from the manifest.
        if (bugFlyIdObj != null) {
            if ("0".equals(bugFlyIdObj)) {
                Log.i("MainActivity", "BuglyId From SDK: 0, Bugly Disabled!");
            } else {
                Log.i("MainActivity", "Use BuglyId From SDK: " + bugFlyIdObj.toString());
                CrashReport.initCrashReport(context, bugFlyIdObj.toString(), true, strategy);
            }
        } else {
            Log.i("MainActivity", "Use BuglyId From AndroidManifest.xml");
            CrashReport.initCrashReport(context, strategy);
        }
    }

    @Override
    public void onPreCreate(Bundle saveInstanceState) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        Object bugFlyIdObj = this.invoke("GetSDKValue", new Class[]{String.class}, "BugFlyID");

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setEnableUserInfo(true);
        if (bugFlyIdObj != null) {
            // String equals matches only the String "0"; a zero of another type goes to
            // tryInitBugFly.
            if ("0".equals(bugFlyIdObj)) {
                Log.i("MainActivity", "BugFlyId From SDK: 0, BugFlyId Disabled!");
            } else {
                tryInitBugFly();
            }
        } else {
            Log.i("MainActivity", "Use BugFlyId From AndroidManifest.xml");
            CrashReport.initCrashReport(context, strategy);
        }
    }

    public void tryInitBugFly(){
        Log.i("BugFlyListener", "try Init BugFly!");
        // Fast path: when the SDK is already ready, no runnable is posted.
        if(canInitBugFly()){
            initBugFly();
        } else {
            // Poll once a second until the SDK reports it is ready
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(canInitBugFly()){
                            initBugFly();
                            // Polling ends because nothing is re-posted, and removeCallbacks also
                            // drops any queued copy of this runnable.
                            BugFlyListener.this.handler.removeCallbacks(this);
                        } else {
                            // Re-queues itself one second later, so checks run at 0 s, 1 s, 2 s
                            // and so on until ready.
                            BugFlyListener.this.handler.postDelayed(this,1000);
                        }
                    } catch (Exception e) {
                        // If the check or initBugFly throws, the exception is logged and no retry
                        // is posted, so polling stops.
                        Log.i("BugFly", "Timer Exception", e);
                    }
                }
            });
        }
    }
}
