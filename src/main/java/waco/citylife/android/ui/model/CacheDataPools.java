package waco.citylife.android.ui.model;

import java.util.HashMap;
import java.util.List;

/**
 * 页面间传递数据的缓存，以目标页面的类名为键
 */
public class CacheDataPools {
	private static HashMap<String, Object> mPools = new HashMap<String, Object>();

	public static void put(String key, Object data) {
		mPools.put(key, data);
	}

	public static <T> T get(String key, Class<T> cls) {
		return cls.cast(mPools.get(key));
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(String key, Class<T> cls) {
		return (List<T>) mPools.get(key);
	}
}
