/*
 * Holds the key names and typed get and set wrappers for one SharedPreferences file, named after
 * the app package and opened in private mode. Every call reopens that file by name, so all readers
 * and writers in the process share the same stored values. Each setter commits its edit before
 * returning. A key must always be read with the same type it was written with.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefs {
	
	/**
	 * Stored data is keyed by the string value, not the constant name, so changing a value would
	 * make previously saved data unreachable.
	 */
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_USER_UID = "key_user_uid";
	public static final String KEY_LOGIN_TYPE = "key_login_type";
	public static final String KEY_SINA_WEIBOBEAN = "key_sina_weibobean";
	public static final String KEY_SESSIONID = "key_sessionID";
	public static final String KEY_USER_DETAILINFO = "key_user_detailinfo";
	public static final String KEY_FRIEND_ID_LIST = "key_friend_id_list";
	//好友动态
	public static final String KEY_NEW_MESSAGE_TIME = "key_new_message_time";
	//每次进切换界面时候是为重新到达重新读取好友动态时间间隔
	public static final String KEY_LATEST_TIME_EXRTA_CODE = "key_latest_time_extra_code";
	
	public static final String KEY_RELOAD_FRIENDS_DYNAMIC = "key_reload_friends_dynamic";
	
	public static final String KEY_BAIDU_LOCATION = "key_baidu_location";
	public static final String KEY_GOOGLE_LOCATION = "key_google_location";
	public static final String KEY_ZONE_NAME = "key_zone_name";
	public static final String KEY_ZONE_CODE = "key_zone_code";
	public static final String KEY_REMEMBER_PWD = "key_remember_pwd";
	public static final String KEY_RECENTLY_DS = "key_recently_ds";
	public static final String KEY_UMENG_SYS_MINID = "key_umeng_sys_minid";
	public static final String KEY_IS_IN_LOADINGACTIVITY = "key_is_in_loadingactivity";
	
	public static final String KEY_DISPALY_WIDTH = "key_display_width";
	public static final String KEY_DISPALY_HIGHT = "key_display_hight";
	//用户是否切换了账号,重新登录时候重置首页
	public static final String KEY_IS_LOGOUT_BY_USER = "key_is_logout_by_user";
	//保存草稿
	public static final String KEY_HAS_DRAFT = "key_has_draft";
	public static final String KEY_DRAFTS = "key_drafts";
	public static final String KEY_GPS_CITY_NAME = "key_gps_city_name";
	public static final String KEY_BACKGRUOUD_RUN = "key_background_run";
	//是否获取过好友列表
	public static final String KEY_IS_GET_FRIEND_LIST = "key_is_get_friend_list";
	//设置免打扰模式起始结束时间
	public static final String KEY_NOT_DISTRUB_STARTTIME = "key_not_distrub_starttime";
	public static final String KEY_NOT_DISTRUB_ENDTIME = "key_not_distrub_endtime";
	//设置免打扰模式
	public static final String KEY_NOT_DISTRUB_ACTION = "key_not_distrub_action";
	// 提醒设置
	public static final String KEY_MSG_VIBRATE = "key_msg_vibrate";
	public static final String KEY_MSG_VOICE = "key_msg_voice";
	public static final String KEY_AGAIN_RECEIVE_MSG = "key_again_receive_msg";
	public static final String KEY_MSG_UNIQUE = "key_msg_keep_unique";
	public static final String PRE_NET_ERROR_TIME = "pre_net_error_time";
	//最近一次选择的城市
	public static final String KEY_LASTEST_CHOOSE_CITY = "key_lastest_choose_city";
	public static final String KEY_LASTEST_CHOOSE_CITY_NAME = "key_lastest_choose_city_name";
	public static final String KEY_HIDE_LOGIN = "key_hide_login";
	//当前城市
	public static final String KEY_CURRENT_CITY_ID = "key_current_city_id";
	public static final String KEY_CURRENT_CITY_NAME = "key_current_city_name";
	public static final String KEY_FIRST_UP_PHOTO = "key_first_up_load";
	//启动页
	public static final String KEY_START_PIC_INFO = "ket_start_pic_info";
	
	//商城界面的 获取分类和缩略图的时间
	public static final String KEY_SHOP_TYPE_LIST = "key_shop_type_list";
	public static final String KEY_SHOP_TYPEINDEX_TIME = "key_shop_typeindex_time";
	public static final String KEY_SHOP_TYPEINDEX_CACHE = "key_shop_typeindex_cache";
	
	/**
	 * Writes one String and commits it synchronously; the boolean result of commit is ignored.
	 */
	public static void set(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defValue when the key has never been set.
	 */
	public static String get(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}
	
	/**
	 * commit writes to disk on the calling thread before returning, so a read that follows sees
	 * the new value.
	 */
	public static void set(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean get(Context context, String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}
	
	/**
	 * Overload resolution picks this method only for a long default such as 0L; a plain 0 selects
	 * the int version instead.
	 */
	public static long get(Context context, String key, long defaultValues) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValues);
	}
	
	/**
	 * Reading a key stored as a long through this int version, or the reverse, throws
	 * ClassCastException from SharedPreferences.
	 */
	public static int get(Context context, String key, int defaultValues) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValues);
	}
	
	/**
	 * Pairs with the long getter; values stored here must be read back with a long default.
	 */
	public static void set(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Pairs with the int getter; an int literal value selects this overload.
	 */
	public static void set(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

}
