/*
 * Loads a URL's image into an ImageView, trying the shared memory cache first. On a miss it shows
 * a placeholder and moves the work to a three-thread pool, which reads the disk cache or downloads
 * and shrinks the image. The pool then rounds the corners and posts the result back to the main
 * thread. The view's tag records the last URL asked for, so a recycled view never shows an older
 * image. setPauseWork and setExitTasksEarly share mPauseWorkLock with the workers to hold them
 * back or drop queued work.
 */
package com.brabetix.bitmapfetch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从网络取图片，缩放到 imageSize 以内，经内存/磁盘缓存后显示到 ImageView 上。
 * loadImage 的 corner 为圆角半径(dp)，0 为直角。
 */
public class ImageFetcher {
	// 图片显示后发给调用方 Handler 的消息
	public static final int MSG_IMAGE_LOADED = 0x00010001;
	private static final int FADE_IN_TIME = 200;
	/**
	 * Static, so every ImageFetcher shares the same three worker threads and the same queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Views must be updated on the main thread, so workers post their results here.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private Resources mResources;
	private int mImageSize;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * Checked both before a task starts its work and again before the image is shown, so a load
	 * that is already running is discarded instead of being displayed.
	 */
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Wakes any task waiting on the pause lock; it then sees the exit flag and returns.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Releases every worker blocked in wait(), not only one of them.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void loadImage(String url, ImageView imageView, int corner) {
		loadImage(url, imageView, corner, null);
	}

	public void loadImage(final String url, final ImageView imageView, final int corner, final Handler handler) {
		if (url == null || imageView == null) {
			return;
		}
		// Marks the view with its latest URL; the main-thread check below compares against this
		// tag.
		imageView.setTag(url);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			// A memory hit is shown at once on the calling thread, without fading, but the corners
			// are still rounded again.
			setImageBitmap(imageView, round(bitmap, corner), false, handler);
			return;
		}
		// Shows the placeholder while the task runs; with no loading image set, the view is
		// cleared.
		imageView.setImageBitmap(mLoadingBitmap);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mPauseWorkLock) {
					// A loop rather than a single if, so a task that wakes while work is still
					// paused waits again. An interrupt drops the task.
					while (mPauseWork && !mExitTasksEarly) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (mExitTasksEarly) {
					return;
				}
				Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(url);
				if (bitmap == null) {
					// Only the resized, still square-cornered bitmap goes into the cache, so each
					// display may use a different corner radius.
					bitmap = resize(BitmapLoader.downloadImage(url));
					if (bitmap != null && mImageCache != null) {
						mImageCache.addBitmapToCache(url, bitmap);
					}
				}
				if (bitmap == null) {
					return;
				}
				final Bitmap result = round(bitmap, corner);
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skips views that have since been given another URL, and skips all views
						// once exit-early is set.
						if (!mExitTasksEarly && url.equals(imageView.getTag())) {
							setImageBitmap(imageView, result, mFadeInBitmap, handler);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	/**
	 * 磁盘缓存在写入时已落盘
	 */
	public void flushCache() {
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
			// After this, loads skip both cache layers and always download.
			mImageCache = null;
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean fadeIn, Handler handler) {
		if (fadeIn) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			// Fades from transparent to the image over 200 ms.
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
		if (handler != null) {
			// Sent only after the image is actually set, including on a memory-cache hit.
			handler.sendEmptyMessage(MSG_IMAGE_LOADED);
		}
	}

	private Bitmap resize(Bitmap bitmap) {
		if (bitmap == null || mImageSize <= 0) {
			return bitmap;
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= mImageSize) {
			return bitmap;
		}
		// Scales the longer side down to mImageSize and keeps the aspect ratio: with 400x300 and a
		// size of 100, the scale is 0.25 and the result is 100x75. Each side is kept at least 1
		// pixel.
		float scale = (float) mImageSize / max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	private Bitmap round(Bitmap bitmap, int corner) {
		if (corner <= 0) {
			return bitmap;
		}
		// corner is in dp: 8 at density 2.0 gives a radius of 16 pixels.
		float radius = corner * mResources.getDisplayMetrics().density;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Painting a rounded rectangle with a shader of the source leaves the corners outside it
		// transparent in a new ARGB_8888 bitmap of the same size.
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}
}
