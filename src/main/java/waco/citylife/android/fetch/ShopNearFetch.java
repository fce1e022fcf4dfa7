/*
 * Fetches shops near a latitude and longitude, ten per page, caches the raw shop array, and builds
 * both a bean list and a comma-joined id string from the reply. setParamters fills mParam, and
 * request sends it as the ReqMsg query value through BaseFetch's default callback. parse resets
 * and refills mList and ShopIDStr. The id string has the form that
 * ShopHaveQRCodeGiftsFetch.setParams takes.
 */
package waco.citylife.android.fetch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.table.TableSQL;
import waco.citylife.android.util.CacheConfigUtil;
import waco.citylife.android.util.CacheUtil;

/**
 * 
 * 附近商铺数据
 *
 */
public class ShopNearFetch extends BaseFetch {
	private static final String TAG = ShopNearFetch.class.getSimpleName();
	String reponseStream;
	List<NearShopBean> mList = new ArrayList<NearShopBean>();
	
	public void setParamters(double lat, double lng, int pageIndex, int shopType){
		mParam.clear();
		mParam.put("Lat", String.valueOf(lat));
		mParam.put("Lng", String.valueOf(lng));
		mParam.put("PageIndex", String.valueOf(pageIndex));
		// Page size is fixed at 10 whatever the caller wants.
		mParam.put("PageSize", String.valueOf(10));
		mParam.put("ShopTypeID", String.valueOf(shopType));
		// SessionID is added only for a logged-in user; otherwise the key is left out entirely.
		if (UserSessionManager.isLogin()) {
			mParam.put("SessionID", UserSessionManager.getSessionID());
		}
		
	}
	
	String ShopIDStr = "";
	@Override
	protected void parse(JSONObject object) throws Exception {
		mList.clear();
		// Both outputs are reset first, so an empty "ShopList" leaves an empty list and an empty
		// id string.
		ShopIDStr = "";
		StringBuffer buffer = new StringBuffer();
		
		JSONArray array = object.getJSONArray("ShopList");
		// The array is cached as JSON text before any element is parsed, so a bad element later
		// still leaves the cache updated.
		CacheUtil.setUrlCache(array.toString(), CacheConfigUtil.NearbyCache);
		int count = array.length();
		for(int i=0;i<count;i++) {
			JSONObject json = array.getJSONObject(i);
			NearShopBean bean = NearShopBean.parseBean(json);
			mList.add(bean);
			buffer.append(String.valueOf(bean.ShopID));
			buffer.append(",");
		}
		String mStr = buffer.toString();
		// Dropping the last character removes the trailing comma: ids 5 and 8 build "5,8," and
		// become "5,8". The length check avoids substring(0, -1) when there are no shops.
		if(mStr.length() > 0) {
			ShopIDStr = mStr.substring(0, mStr.length() - 1);
		}
	}
	
	/**
	 * 从本地缓存中获取数据
	 * @param db
	 * @param bean
	 */
	private void  searchBeanFromLocal(SQLiteDatabase db, NearShopBean bean){
			Cursor c = null;
		    try {
		    		// Looks the shop up by id. When a row is found, its stored columns overwrite
		    		// the bean's fields and the bean is appended to mList; otherwise nothing
		    		// changes.
		    		c = db.rawQuery(TableSQL.SEARCHE_SHOP_BY_ID, new String[]{String.valueOf(bean.ShopID)});
		    		if(c.moveToFirst()) {
		    			bean.ShopID = c.getInt(c.getColumnIndex("ShopID"));
		    			bean.SmallPicUrl = c.getString(c.getColumnIndex("SmallPicUrl"));
		    			bean.Keyword = c.getString(c.getColumnIndex("Keyword"));
		    			bean.ShopName = c.getString(c.getColumnIndex("ShopName"));
		    			bean.Address = c.getString(c.getColumnIndex("Address"));
		    			bean.AvgPrice = c.getInt(c.getColumnIndex("AvgPrice"));
		    			bean.StarNum = c.getInt(c.getColumnIndex("StarNum"));
		    			bean.RecommendedLevel = c.getInt(c.getColumnIndex("RecommendedLevel"));
		    			mList.add(bean);
		    		}
		       
		    }catch (Exception e) {
				e.printStackTrace();
				
			}finally{
				// Closing in finally releases the cursor even when the query or a column read
				// throws.
				if(c != null){
					c.close();
				}
			}
		
	}
	@Override
	public void request(Handler handle) {
		
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.shops.example/API/");
		parse.appendRegion("Shop").appendRegion("GetNearbyShopListNew");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	
	public List<NearShopBean> getShopList() {
		return mList;
	}
	
	public String getShopIDString() {
		return ShopIDStr;
	}
	
}
