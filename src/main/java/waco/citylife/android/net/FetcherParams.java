/*
 * Collects request parameters in insertion order and turns them into a single URL-encoded JSON
 * string, which toString attaches to the base URL as the ReqMsg value.
 */
package waco.citylife.android.net;

import com.brabetix.util.UrlParse;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FetcherParams {
   /**
    * A LinkedHashMap, so the JSON keys appear in the order they were put.
    */
   protected Map<String, String> mParam = new LinkedHashMap<String, String>();
   private UrlParse mUrl;
	public FetcherParams(String url) {
		mUrl = new UrlParse(url);
	}
	public FetcherParams(UrlParse urlParse) {
		mUrl = urlParse;
	}

	/**
	 * Example: a map of A to 1 becomes {"A":"1"}, which is encoded as %7B%22A%22%3A%221%22%7D. A
	 * JSONException gives null.
	 */
	protected String getParams(Map<String, String> map) {
		try { 
			JSONObject obj = new JSONObject();
			Iterator<String> org = map.keySet().iterator();
			while (org.hasNext()) { 
				String key = org.next();
				obj.put(key, map.get(key));
			}
			return URLEncoder.encode(obj.toString());
		} catch (JSONException e) {
				e.printStackTrace();
				return null;
		}
	}

	public void put(String key , Object ob){
		// Every value is stored as its String.valueOf text, so a null value becomes "null".
		mParam.put(key, String.valueOf(ob));
	}
	
	public void putMap(Map<String , String> params){
		mParam.putAll(params);
	}
	
	@Override
	public String toString() {
		return mUrl.putValue("ReqMsg", getParams(mParam)).toString();
	}
}
