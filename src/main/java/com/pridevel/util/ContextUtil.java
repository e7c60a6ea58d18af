package com.pridevel.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class ContextUtil {

	private ContextUtil() {
	}

	/**
	 * True unless this app's process is the one in the foreground. It only reads the running
	 * process list, so it may be called off the UI thread. A process missing from the list counts
	 * as background.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = activityManager != null ? activityManager.getRunningAppProcesses() : null;
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
