/*
 * Base for the request classes. It holds an insertion-ordered parameter map and the last reply's
 * Code and ErrorDesc, and turns the map into a URL-encoded JSON string for requests. Its default
 * callback decodes the reply, calls the subclass's parse only when Code is 0, and then sends the
 * resulting code to a Handler as an empty message.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.net.INetCallback;

public abstract class BaseFetch {
	/**
	 * LinkedHashMap keeps keys in the order they were put, so they are iterated in that order in
	 * getParams.
	 */
	protected Map<String, String> mParam = new LinkedHashMap<String, String>();
    protected int mErrorCode;
    protected String mErrorDesc;
    public int getErrorCode(){
        return mErrorCode;
    }
    public Map<String, String> getParam() {
        return mParam;
    }

    public String getErrorDes(){
        return mErrorDesc;
    }
    public abstract void request(Handler handle);

    protected abstract void parse(JSONObject object) throws Exception;

    public void setParamters(Map<String, String> param) {
        mParam.clear();
        mParam.putAll(param);
    }
    /**
     * Throws if the text is not JSON or lacks an int Code or a string ErrorDesc. On success it
     * updates mErrorCode and mErrorDesc before returning.
     */
    public JSONObject getErrorInfo(String JsonString) throws Exception{
        JSONObject object = new JSONObject(JsonString);
        mErrorCode = object.getInt("Code");
        mErrorDesc = object.getString("ErrorDesc");
        return object;
    }
    /**
     * A negative sucess value is a transport failure: it is sent as the message what and skips
     * parsing. Otherwise the reply's Code becomes the message; for example, a reply with Code 3
     * sends 3 without calling parse. Any exception, including one from parse, sends -98 instead.
     */
    protected INetCallback getDefaultCallback(final Handler handle) {
        return new INetCallback() {
            @Override
            public void callback(int sucess, String result)
            {
				int error = sucess;
                try {
                    if(error >=0 ){	//only when no io exception, response parse is required;
                        JSONObject object = BaseFetch.this.getErrorInfo(result);
                        error = mErrorCode;
                        if (0 == error) {
                            BaseFetch.this.parse(object);
                        }
                    }

                    if (handle != null)
                        handle.sendEmptyMessage(error);
                } catch (Exception e) {
                    if (handle != null)
                        handle.sendEmptyMessage(-98);
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Builds JSON from every entry and returns it through URLEncoder.encode with the platform
     * default encoding, ready for a query value. It returns null if a put fails.
     */
    protected String getParams(Map<String,String> params){
        try {
        	JSONObject object = new JSONObject();
			Iterator<String> iterator = params.keySet().iterator();
			String k;
			while(iterator.hasNext()){
				k = iterator.next();
				  object.put(k, params.get(k));
			}
			return URLEncoder.encode(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
        
        
    }
    
}
