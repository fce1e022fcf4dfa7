/*
 * Loads another user's photo list from USER/GetUserDetail by UID. addParams records the UID, which
 * parse stamps onto every UserPicBean. request clears the previous list before sending.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.net.NetFetcherImp;

public class FriphotoFetch extends BaseFetch {
	private int mId;
	private List<UserPicBean> mList;
	public FriphotoFetch(){
		mList=new ArrayList<UserPicBean>();
	}
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array=object.getJSONArray("PicList");
		int count=array.length();
		// Walks PicList from the last element to the first, so the stored list is in reverse reply
		// order; with three entries it reads indexes 2, 1, 0.
		for(int i=count;i>0;i--){
			JSONObject temp=array.getJSONObject(i-1);
			UserPicBean bean=parseUserPic(temp);
			mList.add(bean);
		}
	}
	/**
	 * Uses getInt and getString, so a picture missing any of these fields throws and the whole
	 * reply is reported as -98.
	 */
	private UserPicBean parseUserPic(JSONObject object) throws JSONException{
		UserPicBean bean=new UserPicBean();
		bean.UID=mId;
		bean.ID=object.getInt("ID");
		bean.PicID=object.getInt("PicID");
		bean.BigPicID=object.getInt("BigPicID");
		bean.SmallPicID=object.getInt("SmallPicID");
		bean.SmallPicUrl=object.getString("SmallPicUrl");
		bean.BigPicUrl=object.getString("BigPicUrl");
		return bean;
		
	}
	/**
	 * Sends only UID; no SessionID is added here.
	 */
	public void addParams(int uid){
		mId=uid;
		mParam.clear();
		mParam.put("UID", String.valueOf(uid));
	}

	@Override
	public void request(Handler handle) {
		mList.clear();
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("USER").appendRegion("GetUserDetail");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
		
	}
	
	public List<UserPicBean> getUserPicList(){
		return mList;
	}

}
