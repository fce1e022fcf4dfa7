/*
 * Helpers for WeChat sharing.
 */
package waco.citylife.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class WXUtil {

	/**
	 * 图片转PNG字节，用作分享的缩略图；needRecycle为true时回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect here.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has read the pixels; after that the caller must
		// not use bmp again.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
