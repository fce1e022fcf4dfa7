/*
 * Pages through a user's pictures from the User/GetUserPicList service. setParams names the user,
 * page index and size and the session, request sends them, and parse clears and refills mPicList.
 * The list therefore holds only the latest page.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserPicFetch extends BaseUserFetch {
	
	List<UserPicBean> mPicList = new ArrayList<UserPicBean>();
	
	public void setParams(int uid, int pageIndex, int pageSize){
		mParam.clear();
		mParam.put("UID", String.valueOf(uid));
		mParam.put("PageIndex", String.valueOf(pageIndex));
		mParam.put("PageSize", String.valueOf(pageSize));
		// String.valueOf turns a null session ID into the text "null".
		mParam.put("SessionID", String.valueOf(UserSessionManager.getSessionID()));
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		mPicList.clear();
		// A null or absent userpiclist leaves the list empty without error.
		boolean picListIsNull = object.isNull("userpiclist");
		// Any exception while reading entries is swallowed, so the list keeps whatever entries
		// were added before the failure and the fetch still completes.
		try {
		if(!picListIsNull){
			JSONArray array = object.getJSONArray("userpiclist");
			// This local count is separate from any field and is used only to bound the loop.
			int mPicCount = array.length();
			for( int i = 0 ; i < mPicCount ; i++ ){
				JSONObject tobject = array.getJSONObject(i);
				UserPicBean bean = UserPicBean.get_2(tobject);
				mPicList.add(bean);
			}
		}
		} catch ( Exception e) {
			
		}
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserPicList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public List<UserPicBean> getList(){
		return mPicList;
	}
	
}
