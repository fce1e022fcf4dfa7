// Stand-in for Sina Weibo SDK's WeiboParameters: the parameters of a request, in order.
package com.weibo.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	/** The parameters as a query or form body: k=v&k=v, values URL-encoded. */
	public String encodeUrl() throws UnsupportedEncodingException {
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : mParams.entrySet())
			q.append(q.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		return q.toString();
	}
}
