/*
 * Loads the user's tasks and daily tasks from the User/GetTask service. setParams fills the
 * session, device and action type, request sends them, and parse appends the two response arrays
 * to lists read by the getters. Neither list is cleared, so a reused instance accumulates entries
 * across requests.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.TaskBean;
import waco.citylife.android.bean.TaskEveryDaysBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetTaskFetch extends BaseUserFetch {

	List<TaskBean> mFetchList = new ArrayList<TaskBean>();
	List<TaskEveryDaysBean> mEveryFetchList = new ArrayList<TaskEveryDaysBean>();
	
	public void setParams( String DeviceID){
		mParam.clear();
		// The session ID is copied when setParams runs; a later session change is not sent until
		// setParams is called again.
		mParam.put("SessionID", UserSessionManager.sessionID);
		mParam.put("DeviceID", DeviceID);
		// ActionType is always sent as 1 from here.
		mParam.put("ActionType", String.valueOf(1));
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("Tasks");
		int count = array.length();
		for( int i = 0 ; i < count ; i++ ){
			JSONObject jsonBean = array.getJSONObject(i);
			TaskBean bean = TaskBean.get(jsonBean);
			mFetchList.add(bean);
		}
		// Tasks are added before this array is read, so a response missing TaskEveryDays throws
		// after mFetchList is already filled.
		JSONArray array2 = object.getJSONArray("TaskEveryDays");
		int count2 = array2.length();
		for( int i = 0 ; i < count2 ; i++ ){
			JSONObject jsonBean = array2.getJSONObject(i);
			TaskEveryDaysBean bean = TaskEveryDaysBean.get(jsonBean);
			mEveryFetchList.add(bean);
		}
	}
	
	public List<TaskBean> getTaskBeanList(){
		return mFetchList;
	}
	
	
	public List<TaskEveryDaysBean> getTaskEveryDaysBeanList(){
		return mEveryFetchList;
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetTask");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	

}
