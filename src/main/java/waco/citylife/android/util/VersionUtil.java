/*
 * Reads this app's versionCode through the PackageManager and the OS release string from Build.
 */
package waco.citylife.android.util;

import android.os.Build;

import waco.citylife.android.data.SystemConst;

public class VersionUtil {

	/**
	 * 本应用的versionCode，取不到时为0
	 */
	public static int getVersionCode() {
		// Needs SystemConst.appContext to be set already; any failure, including an unknown
		// package name, returns 0.
		try {
			return SystemConst.appContext.getPackageManager()
					.getPackageInfo(SystemConst.appContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 系统版本，如"4.0.3"
	 */
	public static String getOSVersionRelease() {
		return Build.VERSION.RELEASE;
	}
}
