/*
 * Submits a new shop with a main picture and a list of extra pictures. addParams compresses each
 * bitmap to JPEG, Base64-encodes it and stores it in the shared parameter map. request records the
 * URL, callback and handler, then starts a thread that runs run. run turns the map into JSON,
 * gzips it, POSTs the bytes, un-gzips the reply and passes it to the default callback with code 0
 * or -100.
 */
package waco.citylife.android.fetch;

import android.graphics.Bitmap;
import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;
import android.util.Base64;

public class AddShopInfoFetch extends BaseUserFetch implements Runnable {
	private String tag = "Add_Dynamic";
	/**
	 * request sets these on the caller's thread before starting the worker, and run reads them, so
	 * run depends on request having been called first.
	 */
	INetCallback callback;
	Handler mHandle;
	UrlParse parse;

	/**
	 * Collects the whole file in memory in 1 KB chunks and Base64-encodes the bytes once at the
	 * end. If the file can't be opened or read, it returns whatever was appended so far.
	 */
	String fileToStream(String rourceFilePath) {
		StringBuffer buffer = new StringBuffer();
		File rourcefFile = new File(rourceFilePath);
		byte[] temp;
		try {
			FileInputStream in = new FileInputStream(rourcefFile);
			temp = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int len;
			while ((len = in.read(temp)) != -1) {
				bytes.write(temp, 0, len);
			}
			buffer.append(Base64.encodeToString(bytes.toByteArray(), 0));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	/**
	 * Uses JPEG at quality 100, the highest setting, and holds the whole encoded image in memory;
	 * bm must be non-null.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
    }

	@Override
	public void request(Handler handle) {
		parse = new UrlParse("http://api.host.example/API/");
		parse.appendRegion("User").appendRegion("AddShopInfoWithShopPIC");
		callback = getDefaultCallback(handle);
		mHandle = handle;
		// The upload blocks on HTTP, so it runs on its own thread, and the result comes back only
		// through callback.
		new Thread(this).start();
	}

	public void addParams(Bitmap bm, String shopName, String zoneID,
			int shopTypeID, String address, String tel, String price,
			String time, List<Bitmap> lists, double lat, double lng) {
		mParam.clear();
		// Flag 0 is Base64.DEFAULT, so the encoded text contains line breaks.
		String stream = Base64.encodeToString(Bitmap2Bytes(bm), 0);
		JSONArray mArray = new JSONArray();
		Bitmap bmi;
		String streamInfo;
		int count = lists.size();
		// Each extra picture becomes one string element of the array. It is stored as array text
		// because mParam holds only strings.
		for (int i = 0; i < count; i++) {
			bmi = lists.get(i);
			streamInfo = Base64.encodeToString(Bitmap2Bytes(bmi),
					0);
			mArray.put(streamInfo);
		}
		mParam.put("PicList", mArray.toString());
		mParam.put("SessionID", UserSessionManager.getSessionID());
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		mParam.put("ShopName", String.valueOf(shopName));
		mParam.put("ZoneID", String.valueOf(zoneID));
		mParam.put("ShopTypeID", String.valueOf(shopTypeID));
		mParam.put("Address", String.valueOf(address));
		mParam.put("Tel", String.valueOf(tel));
		mParam.put("ShopHours", String.valueOf(time));
		mParam.put("Lat", String.valueOf(lat));
		mParam.put("Lng", String.valueOf(lng));
		mParam.put("AvgPrice", String.valueOf(price));
		mParam.put("ShopDesc", String.valueOf(price));
		mParam.put("Pic", stream);

		LogUtil.v(tag, mParam.toString());
	}

	/**
	 * Copies each map entry into a JSON object. An entry whose put fails is logged and skipped, so
	 * the remaining keys are still sent.
	 */
	public String getJsonString(Map<String, String> params) {
		JSONObject object = new JSONObject();
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = params.get(key);
			try {
				// the picture list is stored as a JSON array string and sent as a real array
				if (key.equals("PicList")) {
					JSONArray mArray = new JSONArray(value);
					object.put(key, mArray);
				} else {
					object.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object.toString();
	}

	/**
	 * close writes the gzip trailer, so the bytes are read only after it. getBytes uses the
	 * platform default charset.
	 */
	public byte[] gzipData(String data) throws IOException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(stream);
		zip.write(data.getBytes());
		zip.flush();
		zip.close();
		stream.close();
		return stream.toByteArray();
	}

	/**
	 * Undoes the ISO-8859-1 decoding in postData: each char maps back to exactly one byte, which
	 * restores the gzip stream before it is inflated. Null or empty input is returned unchanged.
	 */
	public String uncompress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(
				str.getBytes("ISO-8859-1"));
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString();
	}

	/**
	 * Sends data as the raw body with a 5000 ms connect timeout and no read timeout set. The body
	 * is read only for HTTP 200; for any other status sb stays empty, and uncompress returns it
	 * unchanged.
	 */
	public String postData(String url, byte[] data) throws IOException {
		LogUtil.d(tag, "url:" + url);
		LogUtil.d(tag, "data:" + data.toString());
		URL requestUrl = new URL(url);
		HttpURLConnection con = (HttpURLConnection) requestUrl
				.openConnection();
		con.setConnectTimeout(5000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-type", "application/octet-stream");
		con.setRequestProperty("Accept-Encoding", " gzip, deflate");
		con.setRequestProperty("Connection", "keep-alive");
		con.setDoOutput(true);
		con.setDoInput(true);
		con.connect();
		OutputStream os = con.getOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		dos.write(data);
		dos.flush();
		dos.close();
		int responseCode = con.getResponseCode();
		StringBuffer sb = new StringBuffer();
		if (200 == responseCode) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "ISO8859-1"));
			LogUtil.v("reader toString :", reader.toString());
			char[] readBuf = new char[1024];
			int readLen;
			while ((readLen = reader.read(readBuf)) != -1) {
				sb.append(readBuf, 0, readLen);
			}
			reader.close();
		}
		con.disconnect();
		String text = uncompress(sb.toString());
		LogUtil.v(tag, " " + text);
		return text;
	}

	/**
	 * Only checks that the reply parses as a JSON object. A malformed reply throws, and run then
	 * reports -100.
	 */
	public void getInfo(String stream) throws Exception {
		JSONObject object = new JSONObject(stream);

	}

	@Override
	public void run() {
		String re = null;
		try {
			String param = getJsonString(mParam);
			LogUtil.d(tag, "ReqMsg :" + param);
			re = postData(parse.toString(), gzipData(param));
			getInfo(re);
			LogUtil.d(tag, "result:" + re);
			callback.callback(0, re);
		} catch (IOException e) {
			callback.callback(-100, re);
			e.printStackTrace();
		} catch (Exception e) {
			callback.callback(-100, re);
			e.printStackTrace();
		}
	}
}
