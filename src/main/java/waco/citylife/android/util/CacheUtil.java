/*
 * Stores response strings as UTF-8 files in the app's cache directory, with the key as the file
 * name. getUrlCache returns a stored string only while the file's modification time is within the
 * model's timeout. setUrlCache rewrites the file, which restarts that timer.
 */
package waco.citylife.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import waco.citylife.android.data.SystemConst;

/**
 * 接口数据的文件缓存，文件名为缓存键(见CacheConfigUtil)，放在应用的缓存目录
 */
public class CacheUtil {

	/**
	 * Each model carries its lifetime in milliseconds; for the long model that is 3 * 24 * 60 * 60
	 * * 1000 = 259200000 ms.
	 */
	public enum ConfigCacheModel {
		// 长时间缓存：3天
		CONFIG_CACHE_MODEL_LONG(3 * 24 * 60 * 60 * 1000L);

		/**
		 * Package-private so getUrlCache can compare file age against it.
		 */
		final long timeout;

		ConfigCacheModel(long timeout) {
			this.timeout = timeout;
		}
	}

	/**
	 * 没有缓存或缓存已过期时返回null
	 */
	public static String getUrlCache(String key, ConfigCacheModel model) {
		File file = new File(SystemConst.appContext.getCacheDir(), key);
		// A missing file and a file older than the timeout both give null, so callers treat expiry
		// like a miss. The expired file is not deleted.
		if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > model.timeout) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop keeps reading until it is
			// full.
			byte[] data = new byte[(int) file.length()];
			int len = 0;
			while (len < data.length) {
				len += in.read(data, len, data.length - len);
			}
			in.close();
			// Uses the same UTF-8 charset as setUrlCache, so the stored string comes back
			// unchanged.
			return new String(data, "UTF-8");
		} catch (Exception e) {
			// Any read or decode error is only printed, and the caller sees it as a cache miss.
			e.printStackTrace();
			return null;
		}
	}

	public static void setUrlCache(String data, String key) {
		try {
			// Overwrites any earlier file with this key. Write errors are only printed, so a
			// failed save shows up later as a miss.
			FileOutputStream out = new FileOutputStream(new File(SystemConst.appContext.getCacheDir(), key));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
