/*
 * Performs a social-account login against the API and, on success, stores the returned user
 * profile in the session and in shared preferences. setParams must run before request, since it
 * fills mParam with the credentials and records the account type that parse later saves. request
 * serializes mParam into the ReqMsg query value and hands the response to the base class's default
 * callback.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.SharePrefs;

public class WeiboLogin extends BaseFetch {

    /**
     * Stays 0 until setParams runs, and is then written to preferences by parse.
     */
    int mAccountType = 0;

    public void setParams(String uid, String token, String expiresIn, int accountType, int action,String deviceID) {
        // Clearing first keeps parameters from an earlier call on this instance out of the new
        // request.
        mParam.clear();
        mParam.put("WeiboUID", String.valueOf(uid));
        mParam.put("AccessToken", String.valueOf(token));
        mParam.put("ExpiresIn", String.valueOf(expiresIn));
        mParam.put("AccountType", String.valueOf(accountType));
        mParam.put("Action", String.valueOf(action));
        // Unlike the other values, DeviceID is not passed through String.valueOf, so a null here
        // is stored as null rather than the text "null".
        mParam.put("DeviceID",deviceID);

        mAccountType = accountType;
    }

    @Override
    protected void parse(JSONObject data) throws Exception {
        JSONObject userObj = data.getJSONObject("UserInfo");
        JSONArray hobArray = data.getJSONArray("UserHobbies");
        UserBean tempBean = UserBean.parseJSONObject(userObj, hobArray);

        UserSessionManager.setUserInfo(tempBean);
        // getString throws when SessionID is missing, which happens after setUserInfo has already
        // replaced the session's user.
        UserSessionManager.setSessionID(userObj.getString("SessionID"));
        // optDouble yields NaN when PerfectDegree is absent.
        UserSessionManager.setPerfectDegree(userObj.optDouble("PerfectDegree"));

        SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", tempBean.toString());
        SharePrefs.set(SystemConst.appContext, "key_login_type", mAccountType);
        // Reads the UID from the session user set a few lines above.
        SharePrefs.set(SystemConst.appContext, "key_user_uid", UserSessionManager.UserInfo.UID);
    }

    @Override
    public void request(Handler h) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("https://api.example/API/");
        parse.appendRegion("User").appendRegion("WeiboLogin");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(h));
        transfer.request();
    }


}
