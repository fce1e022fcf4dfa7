/*
 * Holds one static map manager, created by the constructor, which stop and request then stop or
 * start. Neither works until an instance has been created. isOpen reports only whether GPS is on,
 * and openSetting opens the system location settings.
 */
package waco.citylife.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;

import waco.citylife.android.CityLifeApplication;

public class LbsUtil {
	public static BMapManager mBMapMan = null;
    public LbsUtil( ){	
    	// Each new instance replaces the shared static manager.
    	mBMapMan = new BMapManager( CityLifeApplication.mDemoApp );
    }

    /**
     * Network-only location counts as off here.
     */
    public static boolean isOpen(Context context){   
        LocationManager locationManager   
                         = (LocationManager) context   
       .getSystemService(Context.LOCATION_SERVICE);  
       // 通过GPS卫星定位
       boolean gps = locationManager   
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);  
       if(gps){   
    	   return true;   
       }
       return false;   
    }   

    /**
     * 打开位置设置
     * @param act
     */
    public static void openSetting(Activity act){
    	// Opens the system location settings screen. Its result returns with request code 0.
    	Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        act.startActivityForResult(intent, 0);
    }

    public static void stop( BDLocationListener mListener ){
    	mBMapMan.stop();
    }
	
	public static void request( Context context, BDLocationListener mListener ){
		mBMapMan.start();
	}
}
