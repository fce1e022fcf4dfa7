/*
 * Base class for user-related API calls. Subclasses fill mParam, turn it into a URL-encoded JSON
 * ReqMsg with getParams, and pass getDefaultCallback as the network callback. That callback copies
 * Code and ErrorDesc from the reply into mErrorCode and mErrorDesc, and calls the subclass parse
 * only when Code is 0. It then sends the code to the caller's Handler as the message's what. A
 * Code of -1 first triggers one synchronous re-login and a repeat of request.
 */
package waco.citylife.android.fetch;

import android.os.Handler;
import android.os.Looper;

import com.brabetix.util.LogUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.util.SharePrefs;

public abstract class BaseUserFetch {

    protected int mErrorCode;
    /**
     * Default message; every reply read by getErrorInfo replaces it, and optString turns a missing
     * ErrorDesc into an empty string.
     */
    protected String mErrorDesc = "请求失败,请重试";
    /**
     * Keeps fields in insertion order; each subclass setter clears and refills it, so only the
     * last call's values are sent.
     */
    protected Map<String, String> mParam = new LinkedHashMap<String, String>();

    
    public int getErrorCode() {
        return mErrorCode;
    }


    public String getErrorDes() {
        return mErrorDesc;
    }
    
    /**
     * Replaces all current fields with the entries of param.
     */
    public void setParamters(Map<String, String> param) {
        mParam.clear();
        mParam.putAll(param);
    }

    protected abstract void parse(JSONObject object) throws Exception;

    public abstract void request(Handler handle);
    
    /**
     * optInt gives 0 when Code is absent, so a reply without Code is treated as success and
     * parsed.
     */
    public JSONObject getErrorInfo(String source) throws Exception {
        JSONObject object = new JSONObject(source);
        mErrorCode = object.optInt("Code");
        mErrorDesc = object.optString("ErrorDesc");
        return object;
    }
    /**
     * Limits the re-login retry to once per instance; nothing in this class sets it back to false.
     */
    boolean hadLogin = false;
    int count = 0;
    
    protected INetCallback getDefaultCallback(final Handler handle) {

        return new INetCallback() {
            
         

            @Override
            public void callback(int code, String source) {
                // Negative network codes skip parsing and go to the Handler unchanged; a
                // non-negative code with body {"Code":-1} becomes value -1 and takes the re-login
                // path.
                int value = code;
                try { 
                    if(code >= 0){
                        JSONObject object = getErrorInfo(source);
                        value = mErrorCode;
                        if (mErrorCode == 0) {
                            parse(object);
                        }
                    }
                    // Re-login is tried only while the session manager still reports a login; if
                    // it fails, -1 is sent to the Handler as usual.
                    if (value == -1 && !hadLogin) {
                        hadLogin = true;
                        // 重新登录
                        if (UserSessionManager.isLogin()) {
                            // 同步登录
                            boolean islogin = SyncLoginTask();
                            if (islogin) {
                                Looper.prepare();
                                // 登录成功后再重新请求一次。
                                if (mParam.containsKey("SessionID")) {
                                    mParam.remove("SessionID");
                                    mParam.put("SessionID",String.valueOf(UserSessionManager.getSessionID()));
                                }

                                request(handle);
                                // Returning here leaves the Handler message to the callback of the
                                // repeated request, so the caller gets one message, not two.
                                return;
                            }
                        }

                    }
                 if(handle != null){
                     
                     
                     handle.sendEmptyMessage(value);
                 }
                   
                } catch (Exception e) {
                  // Any parse or JSON error, including a body that is not JSON, is reported as
                  // -98.
                  if(handle != null){
                      handle.sendEmptyMessage(-98);
                  }
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Blocks until LoginFetch finishes, using the account and password stored in shared
     * preferences; returns false without a request unless logged in with LoginType 0.
     */
    public boolean SyncLoginTask() {
        LogUtil.v("BaseUserFetcher","START　A TASK FOR LOGIN.");
        boolean result = false;
        if (UserSessionManager.isLogin() && UserSessionManager.LoginType == 0) {
            LoginFetch fetch = new LoginFetch();
            String account = SharePrefs.get(SystemConst.appContext, "account", "");
            String password = SharePrefs.get(SystemConst.appContext, "password", "");
            result = fetch.requestSyncResult(account, password, false);
        }
        return result;
    }




    /**
     * Returns null on a JSONException; callers wrap it in String.valueOf, so the text "null" is
     * then sent. A null value drops its key, because JSONObject.put with null removes it. Example:
     * {UID=5} gives %7B%22UID%22%3A%225%22%7D.
     */
    protected String getParams(Map<String, String> param) {
        String results = null;
        try {
            JSONObject object = new JSONObject();

            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = param.get(key);
                object.put(key, value);
            }

            results = URLEncoder.encode(object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }


}
