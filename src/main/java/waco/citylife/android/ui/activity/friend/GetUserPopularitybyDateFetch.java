/*
 * Builds a request for a ranked user list, optionally limited to the current zone, sends it
 * through NetFetcherImp, and parses the reply's UserList array into FriendBean objects. Callers
 * set parameters with setParams before request, and read results from GetFetchList once the
 * handler has been notified.
 */
package waco.citylife.android.ui.activity.friend;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.CityZoneIdUtil;

public class GetUserPopularitybyDateFetch extends BaseFetch
{
	List<FriendBean> mList = new ArrayList<FriendBean>();

	public void setParams(int type, int Rnum,int DateFlag)
	{
		// Clearing first keeps a ZoneID from an earlier type-1 call out of a later call with
		// another type.
		mParam.clear();
		String mZoneId = "";
		// Only type 1 adds ZoneID, converted from the current zone; any other type sends just
		// DateFlag and RNum.
		if (type == 1)
		{
			mZoneId = CityZoneIdUtil.ZoneIDChanger(SystemConst.CURRENT_ZONE_ID) + "";
			mParam.put("ZoneID", mZoneId);
		}

		mParam.put("DateFlag", String.valueOf(DateFlag));
		mParam.put("RNum", String.valueOf(Rnum));
	}

	@Override
	protected void parse(JSONObject object) throws Exception
	{
		// Each parse replaces the previous results rather than appending to them.
		mList.clear();
		JSONArray array = object.getJSONArray("UserList");
		int count = array.length();
		for (int i = 0; i < count; i++)
		{
			JSONObject temp = array.getJSONObject(i);
			FriendBean bean = new FriendBean();
			// getInt and getString throw if a key is missing or mistyped, so one bad entry fails
			// the whole parse and leaves mList holding only the entries read before it.
			bean.UID = temp.getInt("UID");
			bean.Nickname = temp.getString("Nickname");
			bean.IconPicUrl = temp.getString("IconPicUrl");
			bean.Age = temp.getInt("Age");
			bean.Signature = temp.getString("Signature");
			bean.Sex = temp.getInt("Sex");
			bean.Mood = temp.getInt("Mood");
			bean.ZoneID = temp.getInt("ZoneID");
			bean.PopularityNum = temp.getInt("PopularityNum");
			bean.Constellation = temp.getInt("Constellation");
			bean.WealthNum=temp.getInt("WealthNum");
			bean.PointsNum = temp.getInt("PointsNum");
			
			mList.add(bean);
		}
	}

	@Override
	public void request(Handler handle)
	{
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserPopularitybyDate");
		// The mParam map filled by setParams becomes the ReqMsg query value, so setParams must run
		// before request.
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public List<FriendBean> GetFetchList()
	{
		// Returns the live list, which the next parse clears and refills.
		return mList;
	}
}
