/*
 * Signs and posts one REST call, then returns the reply body as UTF-8 text. request adds the
 * protocol fields to the caller's Bundle and builds the signature from all key=value pairs in
 * sorted order. It form-encodes the same pairs as the POST body, appends sig and reads the whole
 * reply into memory. Any exception along the way is logged, and the caller gets an empty string.
 */
package waco.citylife.android.ui.activity.account;

import android.os.Bundle;

import com.brabetix.util.Md5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 人人网REST接口调用
 */
public class RenrenUtil {
	private static final String SECRET = "YOUR_RENREN_SECRET";

	/**
	 * 以POST调用接口(方法名在params的"method")，返回应答文本；出错时返回""
	 */
	public String request(String url, String accessToken, Bundle params, String format) {
		// These four puts change the caller's Bundle, so the fields remain in it after the call
		// and are included in the signature below.
		params.putString("v", "1.0");
		params.putString("access_token", accessToken);
		params.putString("format", format);
		params.putString("call_id", String.valueOf(System.currentTimeMillis()));
		// sig：各参数"键=值"按键排序后连接，再加上密钥取MD5
		List<String> pairs = new ArrayList<String>();
		for (String key : params.keySet()) {
			pairs.add(key + "=" + params.getString(key));
		}
		// Sorting the whole "key=value" strings puts the pairs in key order, e.g. "format=json"
		// and "access_token=t" become access_token=t, then format=json.
		Collections.sort(pairs);
		StringBuffer sig = new StringBuffer();
		StringBuffer body = new StringBuffer();
		try {
			for (String pair : pairs) {
				sig.append(pair);
				int index = pair.indexOf('=');
				// The split is at the first '=', so a value that itself contains '=' stays whole.
				// Only the body value is URL-encoded; the signature uses the raw value.
				body.append(pair.substring(0, index)).append('=')
						.append(URLEncoder.encode(pair.substring(index + 1), "UTF-8")).append('&');
			}
			// Pairs are joined with no separator before the secret is appended, e.g. "a=1" and
			// "b=2" sign Md5.encode("a=1b=2" + SECRET).
			body.append("sig=").append(Md5.encode(sig.toString() + SECRET));

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
