/*
 * Stores a timestamped latitude and longitude fix and keeps the latest fix for each source in
 * shared preferences as JSON. Type 0 selects the "key_baidu_location" slot. setSharePrefsLocation
 * writes any other type to "key_google_location", while getSharePrefsLocation reads the Google
 * slot only for action 1.
 */
package waco.citylife.android.bean;

import android.content.Context;
import android.location.Location;

import com.brabetix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

/**
 * 保存百度和Google的定位数据
 **/

public class LocationTempBean {
	
	public int type=0;
	public double lat;
	public double lng;
	public long createTime=0L;
	
	public static LocationTempBean locationToBean(Location location,int type){
		return locationToBean(location.getLatitude(),location.getLongitude(),type);
	}
		
	public static LocationTempBean locationToBean(double lat,double lng,int type){
		LocationTempBean mBean = new LocationTempBean();
		mBean.type = type;
		mBean.lat=lat;
		mBean.lng=lng;
		// Stamps the fix with the time of the conversion, not the time the Location was measured.
		mBean.createTime=TimeUtil.getCurrentTime();
		return mBean;
	}
	
	@Override
	public String toString(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("lat", lat);
			obj.put("lng", lng);
			obj.put("createTime", createTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	/**
	 * Returns null only for unparseable text. Missing keys give 0 for type and createTime, and NaN
	 * for lat and lng, which is what optDouble returns.
	 */
	public static LocationTempBean getBean(String info){
		LocationTempBean mBean = null;
		LogUtil.v("TAG", "info: "+info);
		try {
			JSONObject obj = new JSONObject(info);
			
			mBean = new LocationTempBean();
			mBean.type = obj.optInt("type");
			mBean.lat=obj.optDouble("lat");
			mBean.lng=obj.optDouble("lng");
			mBean.createTime = obj.optLong("createTime");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mBean;
	}

	public static LocationTempBean getSharePrefsLocation(Context context,int action) {
		String info = "";
		LocationTempBean mBean= null;
		if(action==0){
			info = SharePrefs.get(context, "key_baidu_location", "");				
		}
		if (action==1) {
			info = SharePrefs.get(context, "key_google_location", "");
		}
		// Any action other than 0 or 1, or an empty stored value, returns null without parsing.
		if (!StringUtil.isEmpty(info)) {
			mBean = LocationTempBean.getBean(info);
		}
				
		return mBean;
	}

	public static void setSharePrefsLocation(Context context, LocationTempBean bean) {
		if(bean.type==0)
			SharePrefs.set(context, "key_baidu_location", bean.toString());
		else
			SharePrefs.set(context, "key_google_location", bean.toString());
	}

	
}
