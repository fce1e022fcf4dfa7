// Stand-in for Sina Weibo SDK's WeiboParameters: the parameters of a request, in order.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}
}
