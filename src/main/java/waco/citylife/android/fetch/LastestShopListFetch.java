/*
 * Pulls shops changed since the zone's last sync from Shop/GetNewShopList and writes them into the
 * local shop table. request reads the zone's stored timestamp from CityTable and sends it as
 * ModDate. parse builds ShopBean objects, writes their rows through insertList, and then saves the
 * response's ModDate as the new timestamp, so the next request asks only for later changes.
 */
package waco.citylife.android.fetch;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.ShopTable;
import waco.citylife.android.table.CityTable;

/**
 * 获取最新的商家
 *
 */
public class LastestShopListFetch extends BaseFetch {

	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("ShopList");
	    mList.clear();
	    for (int i = 0; i < array.length(); i++) {
	      JSONObject job = array.getJSONObject(i);
	      JSONObject job2 = job.getJSONObject("ShopInfo");
	      // parseShopBean throws on any missing key, which aborts parse before anything is written
	      // to the database.
	      ShopBean b = parseShopBean(job2);
	      mList.add(b);
	    }
	    // Errors here are caught and printed, not rethrown. A failed write therefore leaves the
	    // old timestamp in place, and the next request asks for the same changes again.
	    try{
	    	// 写入商家并记录本次更新时间
		    	SQLiteHelper sdf = new SQLiteHelper(SystemConst.appContext);
		    	helper = sdf.getWritableDatabase();
		    	insertList();
				// The timestamp is saved only after every row is written, so an interrupted insert
				// never advances it.
				long modeData = object.getLong("ModDate");
				LogUtil.i("LastestShopListFetch", "modeData:" + String.valueOf(modeData));
				CityTable.setCityLatestTimeStamp(SystemConst.CURRENT_ZONE_ID, modeData);
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }finally {
	    	// Closes the writable database opened above even when the insert or timestamp step
	    	// threw.
	    	if(helper != null) 
	    		helper.close();
	    }

	  }
	SQLiteDatabase helper;
	private List<ShopBean> mList = new ArrayList<ShopBean>();
	
	/**
	 * Calls ShopTable.delete and then ShopTable.insert for every shop, in list order, on the
	 * database held in helper, which parse must open first.
	 */
	private void insertList() {
		for(ShopBean s : mList) {
			ShopTable.delete(helper, s);
			ShopTable.insert(helper, s);
		}
	}

	private ShopBean parseShopBean(JSONObject paramJSONObject)
			throws JSONException {
		// A NearShopBean is built and returned as a ShopBean. Some JSON keys differ from the field
		// names, such as Tel for Telephone and lowercase lat and lng.
		NearShopBean bean = new NearShopBean();
		bean.ShopID = paramJSONObject.getInt("ShopID");
		bean.ShopType = paramJSONObject.getInt("ShopType");
		bean.SmallPicUrl = paramJSONObject.getString("SmallPicUrl");
		bean.HotNum = paramJSONObject.getInt("HotNum");
		bean.ShopName = paramJSONObject.getString("ShopName");
		bean.Address = paramJSONObject.getString("Address");
		bean.StarNum = paramJSONObject.getInt("StarNum");
		bean.AvgPrice = paramJSONObject.getInt("AvgPrice");
		bean.IsRecommended = paramJSONObject.getBoolean("IsRecommended");
		bean.Telephone = paramJSONObject.getString("Tel");
		bean.ManagerTel = paramJSONObject.getString("ManagerTel");
		bean.ZoneId = paramJSONObject.getString("ZoneID");
		bean.ShopTypeIDList = paramJSONObject.getString("ShopTypeIDList");
		bean.GroupIDList = paramJSONObject.getString("GroupIDList");
		bean.ShopHours = paramJSONObject.getString("ShopHours");
		bean.Keyword = paramJSONObject.getString("Keyword");
		bean.ShopDesc = paramJSONObject.getString("ShopDesc");
		bean.Lat = paramJSONObject.getDouble("lat");
		bean.Lng = paramJSONObject.getDouble("lng");
		bean.EnvironmentNum = paramJSONObject.getInt("EnvironmentNum");
		bean.ServiceNum = paramJSONObject.getInt("ServiceNum");
		bean.MoodNum = paramJSONObject.getInt("MoodNum");
		return bean;
	}

	@Override
	public void request(Handler handler) {
	    this.mParam.clear();
	    // The stored timestamp for the current zone becomes ModDate, and RNum allows up to 10000
	    // shops in one reply.
	    long latestDate = CityTable.getCityLatestTimeStamp(SystemConst.CURRENT_ZONE_ID);
	    this.mParam.put("ModDate", String.valueOf(latestDate));
	    this.mParam.put("RNum", String.valueOf(10000));
	    this.mParam.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
	    NetFetcherImp request = new NetFetcherImp();
	    String url = "http://api.service.example/API/";
	    UrlParse mURL = new UrlParse(url);
	    mURL.appendRegion("Shop").appendRegion("GetNewShopList");
	    mURL.putValue("ReqMsg", String.valueOf(getParams(this.mParam)));
	    request.setUrl(mURL.toString());
	    request.setCallBack(getDefaultCallback(handler));
	    request.request();
	}
}
