/*
 * Syncs the local shop table for the current zone with the server. getLastestShops fetches shops
 * changed since the city's latest timestamp (at most 1000) and replaces their rows.
 * getDeletedShops fetches ids removed since the city's delete timestamp (at most 3000) and deletes
 * those rows. Each method reads its handler's list and time right after requestSync returns, then
 * stores the returned time so the next call asks only for newer changes.
 */
package waco.citylife.android.ui.activity;

import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.ShopTable;
import waco.citylife.android.table.CityTable;

public class UpdateShopsBns {
	
	public void getLastestShops(){
		NewNetFetcher mNetFetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://api.example/API/").appendRegion("Shop").appendRegion("GetNewShopList"));
		params.put("ModDate", String.valueOf((long) CityTable.getCityLatestTimeStamp(SystemConst.CURRENT_ZONE_ID)));
		params.put("RNum", String.valueOf(1000));
		params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		ShopsFetch handler = new ShopsFetch(); 
		mNetFetcher.requestSync(params.toString(), handler);
		// The list is null unless the reply had Code 0. In that case the loop throws inside the
		// try, the catch skips the timestamp update, and the finally still closes the database.
		final List<ShopBean> list = handler.getData();
		SQLiteDatabase database = null;
		try{
			SQLiteHelper databaseHelper = new SQLiteHelper(SystemConst.appContext);
			database = databaseHelper.getWritableDatabase();
				long time = handler.getTime();
				for(ShopBean bean : list){
					// Deleting before inserting replaces an existing row for the shop rather than
					// adding a second one.
					ShopTable.delete(database,bean);
					ShopTable.insert(database, bean);
				}
				LogUtil.e(null, "!!!gettime "+time);
				// The timestamp is saved only after every row is written, so a failure part-way
				// leaves the old value and the next call fetches the same changes again.
				CityTable.setCityLatestTimeStamp(SystemConst.CURRENT_ZONE_ID, time);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(database!=null)
				database.close();
		}
	}
	public void getDeletedShops(){
		NewNetFetcher mNetFetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://api.example/API/").appendRegion("Shop").appendRegion("GetDelShopIDList"));
		params.put("ModDate", String.valueOf((long) CityTable.getCityDeleteTimeStamp(SystemConst.CURRENT_ZONE_ID)));
		params.put("RNum", String.valueOf(3000));
		params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		ShopsDelFetch handler = new ShopsDelFetch();
		mNetFetcher.requestSync(params.toString(), handler);
		final List<ShopBean> list = handler.getData();
		if(list==null)return ;
		SQLiteDatabase database = null;
		try{
			SQLiteHelper databaseHelper = new SQLiteHelper(SystemConst.appContext);
			database = databaseHelper.getWritableDatabase();
				for(ShopBean bean : list){
					ShopTable.delete(database,bean);
				}
				long time = handler.getTime();
				CityTable.setCityDeleteTimeStamp(SystemConst.CURRENT_ZONE_ID, time);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(database!=null)
				database.close();
		}
	}
	
	/**
	 * Collects the changed shops and the reply's ModDate. On a non-zero Code or malformed JSON,
	 * list stays null and time stays 0; network errors are ignored.
	 */
	private class ShopsFetch implements NewNetFetcher.INetFetcher{
		List<ShopBean> list;
		long time;
		@Override
		public void sendSuccessMessage(String rs) {
			try {
				JSONObject jsonObject = new JSONObject(rs);
				int errCode = jsonObject.getInt("Code");
				if(errCode == 0){
					JSONArray jsonArray = jsonObject.getJSONArray("ShopList");
					list = ShopBean.initDataFromJSONArray(jsonArray);
					time = jsonObject.getLong("ModDate");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		public List<ShopBean> getData(){
			return list;
		}
		public long getTime(){
			return time;
		}
		@Override
		public void sendErrorMessage(Throwable e) {
		}
		
	}
	/**
	 * Turns the comma-separated ShopIDList into ShopBeans that carry only ShopID, which is enough
	 * for ShopTable.delete.
	 */
	private class ShopsDelFetch implements NewNetFetcher.INetFetcher{
		List<ShopBean> list;
		long time;
		@Override
		public void sendSuccessMessage(String rs) {
			try {
				JSONObject jsonObject = new JSONObject(rs);
				int errCode = jsonObject.getInt("Code");
				if(errCode == 0){
					String str = jsonObject.getString("ShopIDList");
					// For "12,,34," the split gives "12", "" and "34"; the empty piece is skipped,
					// leaving ids 12 and 34. A non-numeric id throws NumberFormatException, which
					// the JSONException catch does not handle.
					String[] ids = str.split(",");
					list = new ArrayList<ShopBean>();
					for(String id:ids){
						if(id.length() == 0) continue;
						ShopBean bean = new ShopBean();
						bean.ShopID = Integer.valueOf(id);
						list.add(bean);
					}
					time = jsonObject.getLong("ModDate");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public List<ShopBean> getData(){
			return list;
		}
		public long getTime(){
			return time;
		}
		@Override
		public void sendErrorMessage(Throwable e) {
		}
		
	}
}
