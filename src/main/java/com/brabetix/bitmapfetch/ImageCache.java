/*
 * Keeps decoded bitmaps in an in-memory LRU cache measured in kilobytes, and keeps compressed
 * copies in a disk directory. Each file in that directory is named by the MD5 of its key. All
 * instances built with the same uniqueName share one memory cache through a static map. Callers
 * normally try getBitmapFromMemCache first, then getBitmapFromDiskCache, and store new images with
 * addBitmapToCache, which fills both layers.
 */
package com.brabetix.bitmapfetch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.brabetix.util.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的内存缓存和磁盘缓存。同名缓存共用一份内存缓存和同一个磁盘目录（应用缓存目录下的 uniqueName）。
 */
public class ImageCache {
	/**
	 * 1024 * 5 KB is 5 MB, since every LruCache here counts its size in kilobytes through sizeOf.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // KB
	/**
	 * Guarded by its own monitor in the constructor, so two threads creating a cache for the same
	 * uniqueName still end up with one LruCache.
	 */
	private static final Map<String, LruCache<String, Bitmap>> sMemCaches = new HashMap<String, LruCache<String, Bitmap>>();

	private LruCache<String, Bitmap> mMemCache;
	private File mDiskCacheDir;

	public static class ImageCacheParams {
		public String uniqueName;
		public File diskCacheDir;
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * 内存缓存占可用内存的比例，0.05 到 0.8 之间
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
			}
			// Converts a share of the heap limit to KB: with a maxMemory of 67108864 bytes and
			// percent 0.1, the result is round(6710886.4 / 1024) = 6554 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public ImageCache(Context context, String uniqueName) {
		this(new ImageCacheParams(context, uniqueName));
	}

	public ImageCache(ImageCacheParams params) {
		synchronized (sMemCaches) {
			mMemCache = sMemCaches.get(params.uniqueName);
			// Only the first instance for a name creates the cache, so a later caller's
			// memCacheSize is ignored for that name.
			if (mMemCache == null) {
				mMemCache = new LruCache<String, Bitmap>(params.memCacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Counts each entry in whole KB, with a minimum of 1 so that tiny bitmaps
						// still take up space: a 200x200 ARGB_8888 bitmap is 160000 bytes, which
						// gives 156.
						return Math.max(1, bitmap.getByteCount() / 1024);
					}
				};
				sMemCaches.put(params.uniqueName, mMemCache);
			}
		}
		mDiskCacheDir = params.diskCacheDir;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		mMemCache.put(data, bitmap);
		File file = diskFile(data);
		// An existing file is never rewritten, so the disk copy keeps the first bitmap stored
		// under that key.
		if (!file.exists()) {
			mDiskCacheDir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Bitmaps with alpha are saved as PNG so transparency survives; all others are
				// saved as JPEG at quality 90.
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return data == null ? null : mMemCache.get(data);
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		if (data == null) {
			return null;
		}
		File file = diskFile(data);
		// Decodes at full size on every call and does not put the result back into the memory
		// cache.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearCache() {
		// Evicting here also empties the cache seen by every other instance that shares this
		// uniqueName.
		mMemCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 磁盘缓存每次写入即完成，关闭时只释放内存缓存
	 */
	public void close() {
		// Frees the shared memory cache for every instance with the same name; the files on disk
		// stay.
		mMemCache.evictAll();
	}

	private File diskFile(String data) {
		return new File(mDiskCacheDir, Md5.encode(data));
	}
}
