/*
 * Fetches the Weibo accounts bound to another user. setParams fills mParam with the session ID,
 * the target UID and an MD5 authenticator, and request sends mParam as ReqMsg to
 * User/GetOtherWeiboAccount. The callback from getDefaultCallback parses a successful reply into
 * mList and reports the final status code to the caller's Handler. When the server answers -1 it
 * logs in once again synchronously, rebuilds the session-dependent parameters and repeats the
 * request. That flag, hadLogin, is shared state, so the retry happens at most once per instance.
 */
package waco.citylife.android.fetch;

import android.os.Handler;
import android.os.Looper;

import com.brabetix.util.Md5;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.OtherWeiboAccountBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 获取他人的绑定微博账户
 * 
 */
public class GetOtherWeiboAccount extends BaseUserFetch {

    /**
     * Holds the parsed accounts, which getBeanList exposes. It is filled only by parse.
     */
    List<OtherWeiboAccountBean> mList = new ArrayList<>();

    public GetOtherWeiboAccount() {
        super();
    }

    /**
     * 设置参数
     * 
     * @param toUID
     *            别人的用户ID
     * 
     */
    public void setParams(int toUID) {
        // Clearing first keeps keys from an earlier call out of this request. The authenticator is
        // an MD5 digest of a fixed prefix followed by the current session ID, so it must be
        // recomputed whenever the session ID changes.
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.getSessionID());
        mParam.put("ToUID", String.valueOf(toUID));
        mParam.put("Authenticator", Md5
                .encode("YOUR_AUTH_KEY"
                        + UserSessionManager.getSessionID()));
    }

    @Override
    protected INetCallback getDefaultCallback(final Handler handle) {
        return new INetCallback() {

            @Override
            public void callback(int errorCode, String stream) {
                int error = errorCode;
                try {
                    // A negative transport code skips parsing and is forwarded unchanged.
                    // Otherwise getErrorInfo sets mErrorCode from the reply, and only status 0
                    // leads to parse.
                    if (error >= 0) {
                        JSONObject object = getErrorInfo(stream);
                        error = mErrorCode;
                        if (error == 0) {
                            parse(object);
                        }
                    }
                    // 会话失效时重新登录并重发请求
                    if (error == -1 && !hadLogin) {
                        // Setting hadLogin before the attempt limits it to one relogin. A second
                        // -1 from the retried request falls through to the handler instead of
                        // looping.
                        hadLogin = true;
                        if (UserSessionManager.isLogin()) {
                            boolean success = SyncLoginTask();
                            if (success) {
                                Looper.prepare();
                                // The two keys are replaced only if setParams put them, so the
                                // retried request is otherwise identical to the first. Both must
                                // change because the authenticator depends on the session ID.
                                if (mParam.containsKey("SessionID")) {
                                    mParam.remove("SessionID");
                                    mParam.put("SessionID", String
                                            .valueOf(UserSessionManager
                                                    .getSessionID()));
                                }
                                if (mParam.containsKey("Authenticator")) {
                                    mParam.remove("Authenticator");
                                    mParam.put("Authenticator",
                                            Md5
                                                    .encode("YOUR_AUTH_KEY"
                                                            + UserSessionManager
                                                                    .getSessionID()));
                                }
                                request(handle);
                                // Returning here sends no message for this attempt; the retried
                                // request's callback notifies the handler instead.
                                return;
                            }
                        }
                    }
                    if (handle != null) {
                        handle.sendEmptyMessage(error);
                    }

                } catch (Exception e) {
                    // Any exception thrown while parsing or logging in again is reported to the
                    // handler as -98.
                    if (handle != null) {
                        handle.sendEmptyMessage(-98);
                    }
                    e.printStackTrace();
                }

            };
        };
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Every entry gets AccountType. WeiboUID is read only when the type is 1, so other types
        // keep the bean's default WeiboUID.
        JSONArray array = object.getJSONArray("WeiboAccount");
        int count = array.length();

        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            OtherWeiboAccountBean bean = new OtherWeiboAccountBean();
            bean.AccountType = temp.getInt("AccountType");
            if (bean.AccountType == 1) { // 1：新浪
                bean.WeiboUID = temp.getLong("WeiboUID");
            }
            mList.add(bean);
        }
    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("GetOtherWeiboAccount");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }

    public List<OtherWeiboAccountBean> getBeanList() {
        return mList;
    }
}
