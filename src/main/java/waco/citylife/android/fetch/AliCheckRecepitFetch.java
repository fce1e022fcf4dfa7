/*
 * Sends a receipt string with the session ID to the receipt-check endpoint. It uses the same
 * pattern as the shop upload: request stores the URL, callback and handler, then starts a thread.
 * run builds flat JSON from the parameter map, gzips it, POSTs it, un-gzips the reply and reports
 * 0 or -100 to the default callback.
 */
package waco.citylife.android.fetch;

import android.os.Handler;
import android.util.Base64;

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
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;

public class AliCheckRecepitFetch extends BaseFetch implements Runnable {
	private String tag = "AliCheckRecepitFetch";
	/**
	 * Written by request before the thread starts and read by run, so request must come first.
	 */
	INetCallback callback;
	Handler mHandle;
	UrlParse parse;

	String fileToStream(String rourceFilePath) {
		StringBuffer buffer = new StringBuffer();
		File rourcefFile = new File(rourceFilePath);
		byte[] temp;
		try {
			FileInputStream in = new FileInputStream(rourcefFile);
			temp = new byte[1024];
			while ((in.read(temp)) != -1) {
				buffer.append(Base64.encodeToString(temp, Base64.DEFAULT));
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
	}

	@Override
	public void request(Handler handle) {
		parse = new UrlParse("http://api.host.example/API/");
		parse.appendRegion("User").appendRegion("AliCheckRecepit");
		callback = getDefaultCallback(handle);
		mHandle = handle;
		new Thread(this).start();
	}

	/**
	 * The receipt is sent exactly as given, alongside the current session ID.
	 */
	public void addParams(String recepit) {
		mParam.clear();
		String stream = Base64.encodeToString(recepit.getBytes(),
				Base64.DEFAULT);
		mParam.put("Recepit", recepit);
		String UID = UserSessionManager
				.getSessionID();
		mParam.put("SessionID", UID);
	}

	/**
	 * Every value goes in as a plain string; an entry whose put fails is logged and skipped. The
	 * finished JSON text is logged before it is returned.
	 */
	public String getJsonString(Map<String, String> params) {
		JSONObject object = new JSONObject();
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = params.get(key);
			try {

				object.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.d("", "params object.toString:" + object.toString());
		return object.toString();
	}

	/**
	 * Re-encodes the reply text as ISO-8859-1 to recover the original bytes one-to-one, then
	 * inflates them. Null or empty input is returned as is.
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
	 * The gzip trailer is written by close, so the byte array is taken after it. The string is
	 * converted with the platform default charset.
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
	 * POSTs the gzipped body as application/octet-stream with a 5000 ms connect timeout. The reply
	 * is read line by line, and only when the status is 200.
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
		// Any status other than 200 leaves sb empty, and that passes straight through uncompress.
		int responseCode = con.getResponseCode();
		StringBuffer sb = new StringBuffer();
		if (200 == responseCode) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "ISO8859-1"));
			LogUtil.v("reader toString :", reader.toString());
			String readLine;
			while ((readLine = reader.readLine()) != null) {
				sb.append(readLine);
			}
			reader.close();
		}
		con.disconnect();
		String text = uncompress(sb.toString());
		LogUtil.v(tag, " " + text);
		return text;
	}

	@Override
	public void run() {
		String re = null;
		try {
			String param = getJsonString(mParam);
			re = postData(parse.toString(), gzipData(param));
			LogUtil.d(tag, "result:" + re);
			callback.callback(0, re);
		} catch (IOException e) {
			callback.callback(-100, re);
			e.printStackTrace();
		}
	}
}
