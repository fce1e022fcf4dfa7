/*
 * Reads the user's do-not-disturb settings from the User/GetUserNoFazeByUserId service. request
 * goes through the default callback and parse, storing the bean for getBean. setUserNoFazeStatus
 * goes through StatusFetch, which also stores the bean and copies the status and times into shared
 * preferences. Both routes replace the same mBean.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.UserNofazeBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.SharePrefs;

public class GetUserNoFazeByUserIdFetch extends BaseUserFetch {

	UserNofazeBean mBean = new UserNofazeBean();
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONObject jsonBean = object.getJSONObject("UserNofaze");
		mBean = UserNofazeBean.get(jsonBean);
	}

	public UserNofazeBean getBean(){
		return mBean;
	}
	@Override
	public void request(Handler handle) {
		// Parameters are rebuilt here on every call, so anything placed in mParam beforehand is
		// discarded.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserNoFazeByUserId");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public void setUserNoFazeStatus () {
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://service.example/API/").appendRegion("User").appendRegion("GetUserNoFazeByUserId"));
		params.put("SessionID", UserSessionManager.getSessionID());
		StatusFetch handle = new StatusFetch();
		fetcher.requestSync(params.toString(), handle);
	}
	
	/**
	 * Handles the response for setUserNoFazeStatus; a non-zero Code leaves the bean and
	 * preferences unchanged, and transport errors are ignored.
	 */
	private class StatusFetch implements NewNetFetcher.INetFetcher{
		/**
		 * Only "Y" enables the setting; any other text, including "y", disables it. status must
		 * not be null.
		 */
		private void setNoDistrubPrefs ( String status , int startT , int endT ) {
			boolean mStatus;
			if ( status.equals("Y") ) {
				mStatus = true;
			} else {
				mStatus = false;
			}
			SharePrefs.set(SystemConst.appContext, "key_not_distrub_action", mStatus);
			// Times are saved only when the setting is on, so turning it off leaves the last saved
			// start and end times in place.
			if ( mStatus ) {
				SharePrefs.set(SystemConst.appContext, "key_not_distrub_starttime", startT);
				SharePrefs.set(SystemConst.appContext, "key_not_distrub_endtime", endT);
			}
		}

		@Override
		public void sendSuccessMessage(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int errCode = jsonObject.getInt("Code");
				if ( errCode == 0 ) {
					JSONObject jsonBean = jsonObject.getJSONObject("UserNofaze");
					// Replaces the outer mBean, so getBean returns this result whichever route ran
					// last.
					mBean = UserNofazeBean.get(jsonBean);
					
					setNoDistrubPrefs(mBean.Status,mBean.StartTime,mBean.EndTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void sendErrorMessage(Throwable able) {
			
		}

	}
}
