package com.evtatia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small app-level helpers.
 */
public class EtcUtil {

	/** The app's version name, "" when it cannot be read. */
	public static String GetPackageVersion(Context context) {
		try {
			// Flags 0: only the version name is needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.Error("GetPackageVersion: " + e.toString());
			return "";
		}
	}

	/** Finishes the activity and every activity below it in the task. */
	public static void finishAffinity(Activity activity) {
		// Ends the whole task stack, not just this activity.
		activity.finishAffinity();
	}
}
