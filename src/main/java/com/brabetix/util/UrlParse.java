/*
 * Builds a request string from a base, path segments and query pairs.
 */
package com.brabetix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拼接请求地址：base + 各级路径 + ?key=value&...
 * putValue 的值原样拼接，调用方已做URL编码。
 */
public class UrlParse {
	private StringBuilder mUrl;
	/**
	 * Insertion order decides parameter order; putting a key again replaces its value but keeps
	 * its first position.
	 */
	private Map<String, String> mValues = new LinkedHashMap<String, String>();

	public UrlParse(String url) {
		mUrl = new StringBuilder(url);
	}

	public UrlParse appendRegion(String region) {
		// Adds a slash only when the base is non-empty and does not already end with one: "api"
		// plus "user" gives "api/user", and "api/" plus "user" gives the same.
		if (mUrl.length() > 0 && mUrl.charAt(mUrl.length() - 1) != '/') {
			mUrl.append('/');
		}
		mUrl.append(region);
		return this;
	}

	public UrlParse putValue(String key, String value) {
		mValues.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		// Works on a copy, so toString can be called many times and gives the same result each
		// time.
		StringBuilder sb = new StringBuilder(mUrl);
		// Starts with '&' when the base already holds a query: "api?x=1" plus a=1 gives
		// "api?x=1&a=1", while "api" gives "api?a=1".
		char sep = sb.indexOf("?") < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
			sep = '&';
		}
		return sb.toString();
	}
}
