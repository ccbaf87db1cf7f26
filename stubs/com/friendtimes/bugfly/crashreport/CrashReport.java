// Stand-in for the BugFly crash-report SDK, whose service can't be had here: it keeps the user
// data and logs each start (tag CrashReport), but uploads nothing and catches no crashes.
package com.friendtimes.bugfly.crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private boolean enableUserInfo;
        private String uploadUrl;

        public UserStrategy(Context context) {
        }

        public void setEnableUserInfo(boolean enableUserInfo) {
            this.enableUserInfo = enableUserInfo;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }
    }

    public static void putUserData(Context context, String key, String value) {
        userData(context).edit().putString(key, value).apply();
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "init appId: " + appId + "; debug: " + debug + "; uploadUrl: " + strategy.uploadUrl
                + "; userInfo: " + strategy.enableUserInfo + "; userData: " + userData(context).getAll());
    }

    /** Takes the app ID from the application's manifest meta-data BugFlyID. */
    public static void initCrashReport(Context context, UserStrategy strategy) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appId = info.metaData == null ? null : info.metaData.getString("BugFlyID");
            if (appId == null) {
                Log.w(TAG, "No BugFlyID in the manifest, crash reporting not started");
                return;
            }
            initCrashReport(context, appId, false, strategy);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No application info, crash reporting not started", e);
        }
    }

    private static SharedPreferences userData(Context context) {
        return context.getSharedPreferences("CrashReportUserData", Context.MODE_PRIVATE);
    }
}
