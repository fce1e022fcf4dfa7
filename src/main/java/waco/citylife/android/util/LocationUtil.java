/*
 * Decides whether a cached location is stale, stores new positions through LocationTempBean and
 * starts updates from the best enabled provider. Zone 350200 reads stored slot 0, and every other
 * zone reads slot 1.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import waco.citylife.android.bean.LocationTempBean;

public class LocationUtil {
	
	/**
	 * One minute in milliseconds; the staleness limit is three of these, 180000 ms.
	 */
	static final int mMiniUnit = 60 * 1000 ;
	
	/**
	 * 判断是否需要重新获取Location，缓存位置在3分钟之内则不需要获取.
	 */
	public static boolean isNeedRegetLocation( Context context, int ZoneID ){
		LocationTempBean mBean;
		boolean isNeedRegetLocation = false;
		if( ZoneID == 350200 ){
			mBean = LocationTempBean.getSharePrefsLocation( context, 0 );
		}
		else {
			mBean = LocationTempBean.getSharePrefsLocation( context, 1 );
		}
		
        if( mBean != null ){
        	Long currentTime = TimeUtil.getCurrentTime();
        	// Example: a bean created 179000 ms ago keeps the cache, while one 180000 ms or older
        	// needs a new fix, as does a missing bean.
        	if ( currentTime - mBean.createTime >= mMiniUnit * 3 ){
        		isNeedRegetLocation = true;
        	}
        }else{
        	isNeedRegetLocation = true;
        }
        
        return isNeedRegetLocation;
	}
	
	public static void setSharePrefsLocation( Context context, double latitude, double longitude, int gpsType  ){
		LocationTempBean mBean = LocationTempBean.locationToBean(latitude, longitude, gpsType);
		LocationTempBean.setSharePrefsLocation(context, mBean);
	}
	
	public static Location ChooseGPSTyeToLocation(Context context, LocationManager lm, LocationListener locationListener, String msg, Location location, int Action ){
		boolean GPS_status = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NETWORK_status = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// GPS wins when both providers are on, with updates at most every 1000 ms and no minimum
		// distance.
		if (GPS_status) {
           lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                   1000, 0, locationListener);
           location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        } else if (NETWORK_status) {
           lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                   0, locationListener);
           location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
		else {
			if( Action == 1 )
				MMAlert.showAlertInfo( context, msg, "打开GPS后才能使用。" );
		}
		return location;
	}
}
