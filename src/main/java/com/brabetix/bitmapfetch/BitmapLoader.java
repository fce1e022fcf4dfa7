/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null rather than throwing
 * on any failure. The String overload parses the URL and delegates to the URL overload, which
 * opens the connection, applies five-second connect and read timeouts, and disconnects in finally.
 */
package com.brabetix.bitmapfetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {
	private static final int CONNECT_TIMEOUT = 1000 * 5;
	private static final int READ_TIMEOUT = 1000 * 5;

	/**
	 * 连接超时5秒，读超时5秒
	 */
	public static Bitmap downloadImage(URL url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			InputStream inputStream = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so a reachable non-image URL
			// also yields null.
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}

	public static Bitmap downloadImage(String urlStr) {
		try {
			URL url = new URL(urlStr);
			return downloadImage(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
