/*
 * Stand-in for the outside utility library (tech.palm.lib.utils), written for this module.
 * The real CloudUtils tells whether the account app is in front; this one asks the
 * ActivityManager about this app's own process.
 */
package tech.palm.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CloudUtils {

    /**
     * True when a running process named after this app's package has foreground importance.
     */
    public static boolean isPalmIdForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
