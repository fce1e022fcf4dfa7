/*
 * Holds three static string names used as cache keys.
 */
package waco.citylife.android.util;

public class CacheConfigUtil {
	public static String NearbyCache = "shop_nearby_cache";
	public static String dynamicCache = "dynamic_list_cache";
	public static String RichListCache = "user_richlist_cache";
}
