/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns null when the URL is
 * malformed, the request fails or decoding fails. The string overload and downloadStartImage both
 * go through the URL overload, and downloadStartImage then saves the result as "start.jpg" through
 * PhotoTakerHelp. An instance holds one URL and downloads on whichever thread calls run or
 * togetBipFormUrl.
 */
package waco.citylife.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabetix.util.LogUtil;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class  BitmapLoadHelper implements Runnable {

	private static final String TAG = "BitmapLoadHelper";

	String mUrl;
	Bitmap mBmp;

	private static final int IO_BUFFER_SIZE = 1024;

	/**
	 * Connect and read each time out after 5000 ms, so a stalled server fails within about 5 s per
	 * phase.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;

	public BitmapLoadHelper(String url) {
		this.mUrl = url;
		this.mBmp = null;
	}

	public static void downloadStartImage( String imageUrl ){
		URL myImageUrl;
		try {
			myImageUrl = new URL(imageUrl);
			String mBitmapPath = PhotoTakerHelp.savePhotoInSDCard(downloadImage( myImageUrl ), "start.jpg" );
			LogUtil.v(TAG, "startImagePath: " + mBitmapPath );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap downloadImage( String imageUrl ){
		Bitmap bitmap = null;
		URL myImageUrl;
		try {
			myImageUrl = new URL(imageUrl);
			bitmap = downloadImage( myImageUrl );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap downloadImage( URL mUrl ){
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;

		try {
			conn 		= (HttpURLConnection) mUrl.openConnection();
			// 超时需在建立连接之前设置
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			bis			= new BufferedInputStream(conn.getInputStream(), IO_BUFFER_SIZE);

			// The response code is only logged, and decoding is attempted whatever the code is.
			int nResponseCode = conn.getResponseCode();

			if (nResponseCode == HttpURLConnection.HTTP_OK) {
				LogUtil.v(TAG, "HttpURLConnection  OK ");
			}

			bitmap = BitmapFactory.decodeStream(bis);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	public Bitmap togetBipFormUrl() {
		// Runs the download synchronously on the calling thread.
		this.run();
		if (this.mBmp != null)
			return this.mBmp;
		else {
			return null;
		}
	}

	@Override
	public void run() {

		mBmp = downloadImage( mUrl );
	}
}
