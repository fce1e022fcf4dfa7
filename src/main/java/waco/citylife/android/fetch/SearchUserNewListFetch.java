/*
 * Runs a filtered, paged user search by sex, age range, zone, hobby, profession, salary and
 * marital status, turning the UserList reply into FriendBean entries. The flow matches the other
 * fetchers: setParams rebuilds mParam, request sends it as ReqMsg to SearchUserNewList, parse
 * refills mList, and getList returns that same list.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.CityZoneIdUtil;
import waco.citylife.android.util.StringUtil;

public class SearchUserNewListFetch extends BaseUserFetch {

	List<FriendBean> mList = new ArrayList<FriendBean>();
	public void setParams(String nickName,String uid, int Sex,int AgeStart,int AgeEnd,int ZoneID,String UserInfoHobby,int Profession,int Salary,int Marital,int PageSize, int PageIndex) {
		mParam.clear();
		mParam.put("SessionID",UserSessionManager.getSessionID());
		mParam.put("Nickname", nickName);
		// Text is sent only when StringUtil.isEmpty rejects uid, so a blank UID leaves the key out
		// instead of sending an empty value.
		if ( !StringUtil.isEmpty(uid)){
			mParam.put("Text", String.valueOf(uid));
		}
		mParam.put("Sex", String.valueOf(Sex));
		mParam.put("AgeStart", String.valueOf(AgeStart));
		mParam.put("AgeEnd", String.valueOf(AgeEnd));
		// The zone goes through CityZoneIdUtil.ZoneIDChanger, so the server receives the converted
		// ID rather than the caller's value.
		mParam.put("ZoneID", String.valueOf(CityZoneIdUtil.ZoneIDChanger(ZoneID)));
		// Put without String.valueOf, so a null hobby stays null in the map.
		mParam.put("UserInfoHobby", UserInfoHobby);
		mParam.put("Profession", String.valueOf(Profession));
		mParam.put("Salary", String.valueOf(Salary));
		mParam.put("Marital", String.valueOf(Marital));
		// PageSize and PageIndex pick which slice of the results comes back; each call to parse
		// replaces mList with that one page.
		mParam.put("PageSize",String.valueOf(PageSize));
		mParam.put("PageIndex", String.valueOf(PageIndex));
		
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://apiand.service.example/API/");
		parse.appendRegion("User").appendRegion("SearchUserNewList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
		// A missing UserList throws here, before the clear, so the previous page stays in mList.
		JSONArray list = obj.getJSONArray("UserList");
		int count = list.length();
		mList.clear();
		// mList has already been cleared, so if getInt or getString throws for a missing field,
		// the list keeps only the entries added before that item.
		for ( int i = 0; i < count; i++){
			JSONObject temp = list.getJSONObject(i);
			FriendBean bean = new FriendBean();
			bean.UID = temp.getInt("UID");
			bean.Nickname = temp.getString("Nickname");
			bean.IconPicUrl = temp.getString("IconPicUrl");
			// Unlike SearchUserFetch, each entry must also carry ZoneID and Constellation.
			bean.ZoneID = temp.getInt("ZoneID");
			bean.Age = temp.getInt("Age");
			bean.Signature = temp.getString("Signature");
			bean.Sex = temp.getInt("Sex");
			bean.Mood = temp.getInt("Mood");
			bean.Constellation = temp.getInt("Constellation");
			mList.add(bean);
		}
	}

	public List<FriendBean> getList() {
		return mList; 
	}

	
}
