/*
 * Sends a request to delete one user dynamic. setParams must run first: it fills the shared mParam
 * map with the target ID, the action code and the current session ID. request then sends those
 * values as one ReqMsg value and passes the reply to the caller's Handler through the base class's
 * default callback.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class DeleteUserDynamicFetch extends BaseUserFetch{
	public void setParams(int ID,int Action){
		// Clearing first stops a reused fetch from sending values left over from an earlier call.
		mParam.clear();
		mParam.put("ID", String.valueOf(ID));
		mParam.put("Action", String.valueOf(Action));
		mParam.put("SessionID", UserSessionManager.getSessionID());
	}

	@Override
	protected void parse(JSONObject data) throws Exception {
		
		
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("DeleteUserDynamic");
		
		// Every parameter travels inside the single ReqMsg value built by getParams, not as a
		// separate query field.
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
		
	}
}
