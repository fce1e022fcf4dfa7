/*
 * Abstract base for fetches. It holds the request parameters, the last error code and description,
 * and a default callback for JSON replies. That callback reads the reply envelope and checks its
 * Code. If Code is zero or more, it lets the subclass parse the payload, then posts the final code
 * to a Handler. Subclasses supply request, which sends mParam, usually as the URL-encoded JSON
 * from getParams, and parse, which reads the payload.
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

public abstract class WeiboBaseFetch {

    /**
     * mErrorCode and mErrorDesc are overwritten by every getErrorInfo call, so they describe the
     * most recent reply.
     */
    protected int mErrorCode;
    protected String mErrorDesc;
    /**
     * A LinkedHashMap keeps insertion order, so getParams writes keys in the order they were put.
     */
    protected Map<String, String> mParam = new LinkedHashMap<String, String>();

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDes() {
        return mErrorDesc;
    }

    /**
     * Replaces the whole parameter set instead of merging into it.
     */
    public void setParamters(Map<String, String> params) {
        mParam.clear();
        mParam.putAll(params);
    }

    public abstract void request(Handler h);

    /**
     * <h2>jsonObject 字符串中获取的JSonObject</h2>
     *
     * @param jsonObject
     * @throws Exception
     */
    protected abstract void parse(JSONObject jsonObject) throws Exception;

    /**
     * <h2>Json字符串中获取错误信息，需要检查返回的格式</h2>
     *
     * @param info
     * @return
     * @throws Exception
     */
    public JSONObject getErrorInfo(String info) throws Exception {
        LogUtil.v("JSONObject getErrorInfo", info);
        // The reply must be a JSON object with an int Code and a string ErrorDesc. If Code is
        // present but ErrorDesc is missing, mErrorCode is already updated when the exception is
        // thrown.
        JSONObject data = new JSONObject(info);
        mErrorCode = data.getInt("Code");
        mErrorDesc = data.getString("ErrorDesc");
        return data;
    }

    protected INetCallback getDefaultCallback(final Handler handle) {
        return new INetCallback() {
            @Override
            public void callback(int errCode, String info) {
                // Trace of the default callback. A transport code below 0 skips parsing and is
                // posted as it is. With code 0 and the reply {"Code":-3,...}, code becomes -3 and
                // parse is skipped. With {"Code":0,...}, parse runs and 0 is posted. Any exception
                // along the way posts -98 instead.
                int code = errCode;
                try {
                    if (code >= 0) {
                        JSONObject jsonObject = getErrorInfo(info);
                        code = mErrorCode;
                        if (code >= 0) {
                            parse(jsonObject);
                        }
                    }
                    // With a null handler the outcome is not reported, but parse has still run.
                    if (handle != null) {
                        handle.sendEmptyMessage(code);
                    }
                } catch (Exception e) {
                    if (handle != null) {
                        handle.sendEmptyMessage(-98);
                    }
                    e.printStackTrace();
                }
            }
        };
    }

    protected String getParams(Map<String, String> params) {
        try {
            JSONObject reqMsg = new JSONObject();
            Iterator<String> s = params.keySet().iterator();
            String k;
            while (s.hasNext()) {
                k = s.next();
                reqMsg.put(k, params.get(k));
            }
            // The one-argument URLEncoder.encode uses the platform default charset. For example,
            // {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D, ready to use as a query value.
            return URLEncoder.encode(reqMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
