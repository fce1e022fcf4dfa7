/*
 * Searches shops in the local SQLite store, then marks which of them have a QR-code gift. request
 * runs the SQL through SQLiterFetcherImp, and on success initData turns the cursor into ShopBeans
 * and a comma-joined id string before the caller's handler gets the error code. ShopGiftList takes
 * such an id string, fetches gift flags over the network and writes each flag into the matching
 * bean's HasGift. mHandler starts that lookup with the stored string on
 * ACTION_GET_SHOP_HAV_QRGIFT_LIST.
 */
package waco.citylife.android.fetch;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.sqlite.ISqliteCallback;
import waco.citylife.android.sqlite.SQLiterFetcherImp;
import waco.citylife.android.ui.tools.WaitingView;

public class ShopsSearchFetch{


	List<ShopBean> mShopList = new ArrayList<ShopBean>();
	/**
	 * The only message code mHandler acts on; any other message is ignored.
	 */
	int ACTION_GET_SHOP_HAV_QRGIFT_LIST = 10002;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this object, so construct it on
	 * a thread that has one.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ACTION_GET_SHOP_HAV_QRGIFT_LIST) {
				ShopGiftList(ShopIDStr);
			}
		};
	};

	public List<ShopBean> getShopList() {
		return mShopList;
	}

	String ShopIDStr = "";
	public String getShopIDString() {
		return ShopIDStr;
	}
	
	public void ShopGiftList(String shopIds){
		final ShopHaveQRCodeGiftsFetch likeFetch = new ShopHaveQRCodeGiftsFetch();
		likeFetch.setParams(shopIds);
		likeFetch.request(new Handler(){
			@Override
			public void handleMessage(final Message msg) {
				if(msg.what == 0) {
					int mFetcherSize = mShopList.size();
						for(int i=0;i<mFetcherSize;i++) {
							// Beans whose id is absent from the reply keep their HasGift value,
							// e.g. a map of {12→1} changes only shop 12.
							HashMap<Integer, Integer> mMap = likeFetch.getMap();
							Integer gift = mMap.get(mShopList.get(i).ShopID);
							if(gift != null) {
								mShopList.get(i).HasGift = gift.intValue();
							}
					}
				}else{
					// Any non-zero code hides the waiting view; on success it is not hidden here.
					WaitingView.hide();
				}
			};
		});
	}
	
	public void request(final Handler handler, String sql) {
		request(handler, sql, null);
	}
	
	public void request(final Handler handler, String sql, String[] params) {
		SQLiterFetcherImp fetcher = new SQLiterFetcherImp();
		fetcher.addParam(sql,params);
		fetcher.setType(true);
		fetcher.setCallback(new ISqliteCallback() {
			
			@Override
			public void callback(int errorCode, Cursor stream) {
				// The handler always gets the code. With code 0 but a null cursor, it still
				// receives 0 while mShopList keeps its old contents.
				if(errorCode == 0 && stream != null) {
					initData(stream);
					handler.sendEmptyMessage(errorCode);
				}else{
					handler.sendEmptyMessage(errorCode);
				}
			}
		});
		
		fetcher.request();
	}
	
	void initData(Cursor c){
		ShopIDStr = "";
		mShopList.clear();
		StringBuffer buffer = new StringBuffer();
		
		// moveToNext from the initial position visits every row. The cursor is closed afterwards,
		// so the caller must not reuse it.
		while(c.moveToNext()) {
			ShopBean bean = new ShopBean();
			bean.ShopID = c.getInt(c.getColumnIndex("ShopID"));
			bean.ShopName = c.getString(c.getColumnIndex("ShopName"));
			bean.SmallPicUrl = c.getString(c.getColumnIndex("SmallPicUrl"));
			bean.StarNum = c.getInt(c.getColumnIndex("StarNum"));
			bean.AvgPrice = c.getInt(c.getColumnIndex("AvgPrice"));
			bean.Address = c.getString(c.getColumnIndex("Address"));
			bean.ShopHours = c.getString(c.getColumnIndex("ShopHours"));
			// The column "Tel" fills Telephone.
			bean.Telephone = c.getString(c.getColumnIndex("Tel"));
			bean.ManagerTel = c.getString(c.getColumnIndex("ManagerTel"));
			bean.ShopDesc = c.getString(c.getColumnIndex("ShopDesc"));
			bean.Keyword = c.getString(c.getColumnIndex("Keyword"));
			bean.Lat = c.getFloat(c.getColumnIndex("Lat"));
			bean.Lng = c.getFloat(c.getColumnIndex("Lng"));
			
		
			bean.EnvironmentNum = c.getInt(c.getColumnIndex("EnvironmentNum"));
			bean.ServiceNum = c.getInt(c.getColumnIndex("ServiceNum"));
			bean.MoodNum = c.getInt(c.getColumnIndex("MoodNum"));
			bean.ShopType = c.getInt(c.getColumnIndex("ShopType"));
			bean.RecommendedLevel = c.getInt(c.getColumnIndex("RecommendedLevel"));
			mShopList.add(bean);
			buffer.append(String.valueOf(bean.ShopID));
			buffer.append(",");
			
			
		}
		c.close();
		String mStr = buffer.toString();
		// The trailing comma is dropped, e.g. "3,7," becomes "3,7". An empty result leaves "".
		if(mStr.length() > 0) {
			ShopIDStr = mStr.substring(0, mStr.length() - 1);
		}
	}
}
