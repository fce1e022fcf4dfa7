/*
 * Keeps app-wide mutable state in static fields: the application context, the current and GPS
 * zone, flags shared between screens, and fixed paths. Helpers read and write the current city
 * name through SharePrefs, pick the stored location used for shop distances by zone, and build
 * per-chat voice folder paths from the logged-in UID. The in-memory fields and the stored values
 * are separate copies, so only the setters that call SharePrefs survive a restart.
 */
package waco.citylife.android.data;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.util.SharePrefs;

/**
 * 全局常量和当前城市、设备等信息
 */
public class SystemConst {
	/**
	 * Read by UserSessionManager, the database helpers and getLocation2Shop; UserSessionManager
	 * skips its restores while this is null.
	 */
	public static Context appContext;

	// 当前城市，默认厦门
	public static int CURRENT_ZONE_ID = 350200;
	public static String CURRENT_CITY_NAME = "厦门市";
	// GPS定位到的城市
	public static int GPS_ZONE_ID = 350200;

	// 用户资料是否有变动，动态页据此刷新
	public static boolean IS_CHANGED_STATUS = false;
	// 微信是否注册成功
	public static boolean IS_REGISTE_SUCCESS = false;

	public static String HELP_URL = "http://web.example/m/wap/help.htm";
	public static String HELP_URL_points = "http://web.example/m/wap/points.htm";
	public static String HELP_URL_ASSENTLIST = "http://web.example/m/wap/assentlist.htm";
	public static String HELP_URL_POPLIST = "http://web.example/m/wap/poplist.htm";
	public static String ATTENTION_WEIBO_URL = "http://e.weibo.com/examplecompany";

	// 启动图保存位置，与 BitmapLoadHelper.downloadStartImage 一致
	public static String START_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/CityLife/tempImage/start.jpg";
	// 语音文件在SD卡下的目录
	public static String voice_file_path = "/CityLife/voice";

	/**
	 * Matched as plain substrings, so a nickname such as "我是客服" counts as sensitive.
	 */
	private static final String[] SENSITIVE_WORDS = { "管理员", "客服", "官方", "系统消息" };

	/**
	 * 是否包含敏感词
	 */
	public static boolean CheckSensitive(String str) {
		// Null input is treated as containing no sensitive word.
		if (str == null) {
			return false;
		}
		for (String word : SENSITIVE_WORDS) {
			if (str.contains(word)) {
				return true;
			}
		}
		return false;
	}

	public static String getAndroidDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getCurrentCityName(Context context) {
		// The stored name wins; the in-memory CURRENT_CITY_NAME is only the fallback when nothing
		// has been stored.
		return SharePrefs.get(context, SharePrefs.KEY_CURRENT_CITY_NAME, CURRENT_CITY_NAME);
	}

	public static void setCurrentCityName(Context context, String name) {
		CURRENT_CITY_NAME = name;
		SharePrefs.set(context, SharePrefs.KEY_CURRENT_CITY_NAME, name);
	}

	/**
	 * Only the in-memory zone changes; nothing is written to SharePrefs, so a restart returns to
	 * the initial value.
	 */
	public static void resetCurrentCity(int zoneID) {
		CURRENT_ZONE_ID = zoneID;
	}

	/**
	 * 到商户的定位：厦门用百度定位(0)，其他城市用系统定位(1)；没有定位时经纬度为0
	 */
	public static LocationTempBean getLocation2Shop() {
		// Zone 350200 selects action 0 and every other zone selects action 1; with no stored
		// location the bean falls back to latitude and longitude 0 for that same action.
		int action = CURRENT_ZONE_ID == 350200 ? 0 : 1;
		LocationTempBean bean = LocationTempBean.getSharePrefsLocation(appContext, action);
		if (bean == null) {
			bean = LocationTempBean.locationToBean(0, 0, action);
		}
		return bean;
	}

	/**
	 * 与某人聊天的语音子目录：我的UID + "to" + 对方ID
	 */
	public static String getVoiceChildFolder(int id) {
		// Needs a logged-in user for its UID; with UID 12 and id 34 the folder is "12to34".
		return UserSessionManager.getUserInfo().UID + "to" + id;
	}

	public static String getAbsolutyFilePath(int id) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + voice_file_path + "/" + getVoiceChildFolder(id);
	}
}
