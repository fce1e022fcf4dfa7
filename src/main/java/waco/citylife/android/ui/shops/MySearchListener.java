/*
 * Holds the located city name in a static field shared by every reader and writer in the process.
 */
package waco.citylife.android.ui.shops;

/**
 * 定位结果：定位回调写入所在城市名，为空表示还没有定位到
 */
public class MySearchListener {
	public static String cityName;
}
