/*
 * Sends a friend request with a message to the user given by UID. addParams must run before
 * request, because request serializes whatever is in the shared parameter map at that moment.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class AddFriFetch extends BaseFetch {
    @Override
    protected void parse(JSONObject object) throws Exception {
        
    }
    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.host.example/API/");
        parse.appendRegion("User").appendRegion("AddFriend");
        // If getParams fails and returns null, String.valueOf turns it into the text "null", and
        // that text is what gets sent.
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    public void addParams(int uid,String msg) {
        mParam.clear();
        mParam.put("UID", String.valueOf(uid));
        mParam.put("SessionID",UserSessionManager.getSessionID());
        mParam.put("Msg", msg);
    }
}
