/*
 * Base for request classes that send a parameter map as an encoded JSON string and read a reply
 * carrying Code and ErrorDesc. Subclasses fill mParam and encode it with getParams. They use
 * getDefaultCallback, which records the error fields, runs parse only on Code 0 and reports a
 * single int to the Handler.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.LogUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.net.INetCallback;

/**
 * 网络请求的基类，解析返回的错误码
 *
 */

public abstract class PostBaseFetch{

	protected int mErrorCode;
	protected String mErrorDesc;
	protected Map<String, String> mParam = new LinkedHashMap<String, String>();
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorDes() {
		return mErrorDesc;
	}
	
	public void setParamters(Map<String,String> param){
		mParam.clear();
		mParam.putAll(param);
	}
	protected abstract void parse(JSONObject json) throws Exception;
	
	public abstract void request(Handler handle);
	
	/**
	 * getInt and getString throw when Code or ErrorDesc is absent, so a reply lacking either
	 * becomes a local failure in the callback.
	 */
	public JSONObject getErrorInfo(String contents) throws Exception {
		JSONObject json = new JSONObject(contents);
		mErrorCode = json.getInt("Code");
		mErrorDesc = json.getString("ErrorDesc");
		LogUtil.v("JSONObject getErrorInfo", "Code=" + mErrorCode);
		return json;
	}
	
	protected INetCallback getDefaultCallback(Handler handle){
		return new INetCallback() {
			
			@Override
			public void callback(int code, String contents) {
				try{
					JSONObject json = null;
					// Negative codes come from the transport and reach the handler unchanged. Zero
					// or above means contents arrived, and the server's Code then replaces the
					// value. Any exception, including one from parse, sends -98.
					if(code>= 0){
						json = getErrorInfo(contents);
						code = mErrorCode;
						if(code==0){
							parse(json);
						}
					}
					if(handle!=null) handle.sendEmptyMessage(code);
				} catch (Exception e) {
					// 本地异常
					if(handle!=null) handle.sendEmptyMessage(-98);
					e.printStackTrace();
				}
				
			}
		};
	}
	/**
	 * 获取编码过后的字符串
	 */
	protected String getParams(Map<String,String> params){
		try {
			JSONObject json = new JSONObject();
			Iterator<String> iter = params.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				// JSONObject.put with a null value drops the key, so null parameters are left out.
				json.put(key, params.get(key));
			}
			// Example: a map holding ID=5 becomes %7B%22ID%22%3A%225%22%7D.
			return URLEncoder.encode(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
