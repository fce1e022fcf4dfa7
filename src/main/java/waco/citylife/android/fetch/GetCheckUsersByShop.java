/*
 * Pages through users checked in at a shop via User/GetCheckInUserList. Each reply's users are
 * appended to mList, so pages accumulate until clean is called.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetCheckUsersByShop extends BaseFetch {
List<FriendBean> mList = new ArrayList<FriendBean>();
	@Override
	protected void parse(JSONObject object) throws Exception {
		// UID, Sex, PopularityNum, WealthNum, Age and Distance are read with getInt and must be
		// present; a missing one throws, and the callback sends -98. The other fields fall back to
		// empty strings.
		JSONArray array = object.getJSONArray("UserList");
		int length = array.length();
		for(int i=0;i<length;i++){
			JSONObject temp = array.getJSONObject(i);
			FriendBean bean = new FriendBean();
			bean.UID = temp.getInt("UID");
			bean.IconPicUrl = temp.optString("IconPicUrl");
			// The reply keys are NickName and Flag, while the bean fields are Nickname and Flags.
			bean.Nickname = temp.optString("NickName");
			bean.Sex = temp.getInt("Sex");
			bean.Signature = temp.optString("Signature");
			bean.PopularityNum = temp.getInt("PopularityNum");
			bean.WealthNum = temp.getInt("WealthNum");
			bean.Age = temp.getInt("Age");
			bean.Distance=temp.getInt("Distance");
			bean.AddDateDesc=temp.optString("AddDateDesc");
			bean.Flags = temp.optString("Flag");
			bean.Popular = temp.optString("Popular");
			mList.add(bean);
		}
		
	}
	/**
	 * int arguments become decimal strings, and MustUpdate is passed as given, so null drops it
	 * from the JSON. No SessionID is sent.
	 */
	public void addParams(int ShopID, int Sex, int OrderBy, String MustUpdate,
			int PageSize, int PageIndex) {
		mParam.clear();
		mParam.put("ShopID", String.valueOf(ShopID));
		mParam.put("Sex", String.valueOf(Sex));
		mParam.put("OrderBy", String.valueOf(OrderBy));
		mParam.put("PageSize", String.valueOf(PageSize));
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("MustUpdate", MustUpdate);
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetCheckInUserList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
		
	}
	
	public List<FriendBean> getList(){
		return mList;
	}
	/**
	 * Call before loading the first page of a new query, since parse only appends.
	 */
	public void clean(){
		mList.clear();
	}

}
