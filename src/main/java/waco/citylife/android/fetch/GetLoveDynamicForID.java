/*
 * Sends a like action for a dynamic. `setParams` stores the session id, `DynamicID` and `Action`,
 * and `request` sends `User/LoveDynamicForID` with the encoded parameters as `ReqMsg`. `parse` is
 * empty.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetLoveDynamicForID extends BaseUserFetch {
  public void setParams(int LikeType, String ID) {
    mParam.clear();
    mParam.put("SessionID", UserSessionManager.getSessionID());
    mParam.put("DynamicID", ID);


    // The `LikeType` argument is sent under the key `Action`.
    mParam.put("Action", String.valueOf(LikeType));
  }

  @Override
  protected void parse(JSONObject object) throws Exception {

  }

  @Override
  public void request(Handler handle) {
    NetFetcherImp transfer = new NetFetcherImp();
    UrlParse parse = new UrlParse("http://api.service.example/API/");
    parse.appendRegion("User").appendRegion(
        "LoveDynamicForID");
    parse.putValue("ReqMsg", getParams(mParam) + "");
    transfer.setUrl(parse.toString());
    transfer.setCallBack(getDefaultCallback(handle));
    transfer.request();
  }
}
