/*
 * Passes the device ID request straight to SystemConst.getAndroidDeviceID.
 */
package waco.citylife.android.util;

import android.content.Context;

import waco.citylife.android.data.SystemConst;

public class GetPhoneInfoUtil {

	public static String getAndroidDeviceID(Context context) {
		return SystemConst.getAndroidDeviceID(context);
	}
}
