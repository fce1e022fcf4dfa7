/*
 * Checks connectivity through the system ConnectivityManager.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline;
		// otherwise isAvailable decides.
		return info != null && info.isAvailable();
	}
}
