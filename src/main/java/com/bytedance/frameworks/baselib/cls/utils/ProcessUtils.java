/*
 * Finds the current process's name and whether it is the app's main process, caching both in
 * static fields after the first answer.
 */
package com.bytedance.frameworks.baselib.cls.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {
    private static volatile String sCurProcessName;
    private static volatile Boolean sIsMainProcess;

    /**
     * The main process carries the application's process name (the package name by default).
     */
    public static boolean isMainProcess(Context context) {
        if (sIsMainProcess == null) {
            String mainName = context.getApplicationInfo().processName;
            // Computed on the first call and reused by every later call, whatever context it
            // passes.
            sIsMainProcess = getCurProcessName(context).equals(TextUtils.isEmpty(mainName) ? context.getPackageName() : mainName);
        }
        return sIsMainProcess;
    }

    /**
     * Never null: falls back to the package name when the system does not tell.
     */
    public static String getCurProcessName(Context context) {
        if (sCurProcessName != null) {
            return sCurProcessName;
        }
        String name = null;
        // From API 28 the name comes straight from Application.getProcessName. Before that, or if
        // it is empty, the running-process list is searched for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // The package-name fallback is not cached, so a later call asks the system again.
        if (TextUtils.isEmpty(name)) {
            return context.getPackageName();
        }
        sCurProcessName = name;
        return name;
    }
}
