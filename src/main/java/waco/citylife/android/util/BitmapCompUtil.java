/*
 * Shrinks images in two stages. getSampleSize picks an integer downscale factor from the longer
 * side, and that factor is used either when decoding a file (getBitmapBySampleSize) or when
 * decoding an in-memory bitmap again (comp). compressImage then lowers JPEG quality until the
 * encoding is about 100 KB. comp runs both stages in that order, so the quality loop works on the
 * already smaller bitmap.
 */
package waco.citylife.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：尺寸按不超过480x800采样，质量压到100KB以内
 */
public class BitmapCompUtil {

	/**
	 * Landscape images are checked against MAX_WIDTH, and portrait or square ones against
	 * MAX_HEIGHT; see getSampleSize.
	 */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;
	/**
	 * The check uses the encoded size in whole kilobytes, so anything up to 103423 bytes still
	 * counts as within the limit.
	 */
	private static final int MAX_KB = 100;

	/**
	 * 质量压缩，从100开始每次降10，直到不超过100KB(最低到10)
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality steps through 100, 90, … 10, which is at most ten encodings. At 10 the loop
		// stops even if the result is still over the limit.
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > MAX_KB && options > 10) {
			// reset discards the previous encoding, so the length check sees only the newest one.
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// The returned bitmap is decoded from the last JPEG, so it carries that quality's loss;
		// the input bitmap is not modified.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 先按尺寸采样再质量压缩
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoding at quality 100 gives bytes that can be decoded again with a sample size,
		// because inSampleSize applies only while decoding.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The factor comes from the original bitmap's size. For example, 1080x1920 gives 1920 /
		// 800 = 2, which decodes to about 540x960.
		opts.inSampleSize = getSampleSize(image.getWidth(), image.getHeight());
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return compressImage(bitmap);
	}

	/**
	 * 按尺寸采样读入图片文件，读不出时返回null
	 */
	public static Bitmap getBitmapBySampleSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared before the second decode, or that decode would also return no bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		// For an unreadable file, outWidth and outHeight are -1, so the factor stays 1 and the
		// second decode returns null.
		opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight);
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Integer division rounds down: 1920x1080 gives 1920 / 480 = 4, 900x800 gives 900 / 480 = 1,
	 * and an image within the limits keeps 1. BitmapFactory may round the factor down to a power
	 * of two.
	 */
	private static int getSampleSize(int width, int height) {
		int size = 1;
		if (width > height && width > MAX_WIDTH) {
			size = width / MAX_WIDTH;
		} else if (width <= height && height > MAX_HEIGHT) {
			size = height / MAX_HEIGHT;
		}
		return size;
	}
}
