/*
 * Requests the user popularity list from the User/GetUserPopularity endpoint and turns its
 * UserList array into FriendBean objects. Callers fill mParam with setParams, call request with a
 * Handler, and read GetFetchList once parse has run on the response. request only serialises
 * whatever mParam holds into the ReqMsg query value, so setParams must come first.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserPopularityFetch extends BaseFetch {
	
	/**
	 * When Action is 2 the type is ignored and no ZoneID is sent. Otherwise type 1 adds the
	 * current zone, with four specific IDs replaced by a paired value: a CURRENT_ZONE_ID of 310100
	 * goes out as ZoneID 310000, and any other ID goes out unchanged.
	 */
	public void setParams(int type, int Rnum,int Action){
		mParam.clear();
		if(Action == 2) {
			mParam.put("RNum", String.valueOf(Rnum));
			mParam.put("ActionType",String.valueOf(Action));
		} else {
			if( type == 1) {
				String mCity = String.valueOf(SystemConst.CURRENT_ZONE_ID);
				if(mCity.equals("110100")) {
					mCity = "110000";
				} else if(mCity.equals("310100")) {
					mCity = "310000";
				} else if(mCity.equals("500100")) {
					mCity = "500000";
				} else if(mCity.equals("120100")) {
					mCity = "120000";
				}
				mParam.put("ZoneID", String.valueOf(mCity));
			}
			mParam.put("RNum", String.valueOf(Rnum));
			mParam.put("ActionType",String.valueOf(Action));
		}
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Clearing first means each response replaces the previous list. A missing key in any
		// entry makes getInt or getString throw, which leaves the list only partly filled.
		mList.clear();
		JSONArray array = object.getJSONArray("UserList");
		int count = array.length();
		for(int i = 0; i < count; i++){
			JSONObject temp = array.getJSONObject(i);
			FriendBean b = new FriendBean();
			b.UID = temp.getInt("UID");
			b.Nickname = temp.getString("Nickname");
			b.IconPicUrl = temp.getString("IconPicUrl");
			b.Age = temp.getInt("Age");
			b.Signature = temp.getString("Signature");
			b.Sex = temp.getInt("Sex");
			b.Mood = temp.getInt("Mood");
			b.ZoneID = temp.getInt("ZoneID");
			b.PopularityNum = temp.getInt("PopularityNum");
			b.Constellation = temp.getInt("Constellation");
			b.WealthNum = temp.getInt("WealthNum");
			b.PointsNum = temp.getInt("PointsNum");
			mList.add(b);
		}
	}

	/**
	 * GetFetchList hands out this same list object, so what a caller holds changes in place on
	 * every parse.
	 */
	List<FriendBean> mList = new ArrayList<FriendBean>();
	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetUserPopularity");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}
	
	public List<FriendBean> GetFetchList(){
		return mList;
	}
}
