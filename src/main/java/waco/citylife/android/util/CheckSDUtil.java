/*
 * Reports whether external storage is mounted with read and write access, by comparing its state
 * with MEDIA_MOUNTED.
 */
package waco.citylife.android.util;

import android.os.Environment;

public class CheckSDUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean CheckSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
