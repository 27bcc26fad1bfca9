/*
 * Reads facts about the running app through the application context that CommonConfig.init stores,
 * so init has to run before any of these methods.
 */
package com.wm.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.wm.common.CommonConfig;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /** True when this process is the one named after the package, not a service process. */
    public static boolean isMainProcess() {
        Context context = CommonConfig.getInstance().getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null. In that case, or when this pid is not listed,
        // the method falls through and treats the process as the main one.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static int getVersionCode() {
        Context context = CommonConfig.getInstance().getContext();
        try {
            // If the app's own package cannot be found, the method returns 0 instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName() {
        return CommonConfig.getInstance().getContext().getPackageName();
    }
}
