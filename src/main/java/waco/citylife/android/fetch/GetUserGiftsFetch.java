/*
 * Loads the gifts a user has received from the User/GetUserGiftsList service. One setParamters
 * form sends UID, ID and a page index and size; the other sends UID and RNum. parse appends gifts
 * to mList without clearing it, so a reused instance keeps earlier pages.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserGiftsFetch extends BaseFetch {
	List<UserGiftsBean> mList = new ArrayList<UserGiftsBean>();

	/**
	 * Replaces all earlier parameters, so fields from the other form are not sent.
	 */
	public void setParamters(int UID,int ID,int PageIndex ,int PageSize){
		mParam.clear();
		mParam.put("UID", String.valueOf(UID));
		mParam.put("ID", String.valueOf(ID));
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));
	}
	
	/**
	 * Sends RNum instead of paging fields; earlier paging values are cleared.
	 */
	public void setParamters(int UID,int Rum){
		mParam.clear();
		mParam.put("UID", String.valueOf(UID));
		mParam.put("RNum", String.valueOf(Rum));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("GiftsList");
		int count = array.length();
		for( int i = 0 ; i < count ; i++ ){
			JSONObject obj = array.getJSONObject(i);
			UserGiftsBean bean = new UserGiftsBean();
			// Entries whose FromUID is null or absent are skipped entirely; isNull is true in both
			// cases.
			if(!obj.isNull("FromUID")){
				// Every field is required; one missing field throws and ends the parse, keeping
				// the gifts already added.
				bean.GiftsID = obj.getInt("GiftsID");
				bean.PicUrl = obj.getString("PicUrl");
				bean.UserPicUrl = obj.getString("UserPicUrl");
				bean.WealthNum = obj.getInt("WealthNum");
				bean.GiftsName = obj.getString("GiftsName");
				bean.PopularityNum = obj.getInt("PopularityNum");
				bean.PointsNum = obj.getInt("PointsNum");
				bean.FromNickName = obj.getString("FromNickName");
				bean.FromUID = obj.getInt("FromUID");
				// The timestamp is read as a long, so values beyond the int range are kept.
				bean.CreateTimeStamp = obj.getLong("CreateTimeStamp");
				bean.Message = obj.getString("Message");
				mList.add(bean);
			}
		}
	}
	
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserGiftsList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public List<UserGiftsBean> getList(){
		return mList;
		}
}
