/*
 * Wraps the application's location client and asks it for fixes. The constructor registers a
 * listener on the client and starts it, and the request methods start it first when it is not
 * running. setLocationOption runs on every start and before some requests, so fixes use GPS, full
 * address data and a 5000 ms scan span. stop(listener) detaches the listener and halts the client.
 * That client is the application's own instance, so stopping it here stops it there too.
 */
package waco.citylife.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brabetix.util.LogUtil;

import waco.citylife.android.CityLifeApplication;

public class BDLbsUtil {
	LocationClient mLocationClient;

    public BDLbsUtil(Activity act, BDLocationListener Listener) {
    	// Takes the client from the application instead of creating one, so registering and
    	// stopping act on that shared instance.
    	mLocationClient = ((CityLifeApplication)act.getApplication()).mLocationClient;
    	mLocationClient.registerLocationListener( Listener );
    	StartService();
    }
    
    public boolean isOpen(Context context){   
        LocationManager locationManager   
                         = (LocationManager) context   
       .getSystemService(Context.LOCATION_SERVICE);  
       // 通过GPS卫星定位
       boolean gps = locationManager   
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);  
       // Only the GPS provider is checked, so network-only location still returns false.
       if(gps){   
    	   return true;   
       }
       return false;   
    }   
    
    /**
     * 停止定位服务
     */
    public void stop( ){
    	mLocationClient.stop();
    }
    
	public void stop( BDLocationListener mListener ){
	    try {
		    // Failures while unregistering or stopping are printed and swallowed, so callers never
		    // see them.
		    mLocationClient.unRegisterLocationListener(mListener);
		    
		    if (mLocationClient.isStarted()) {
	        	mLocationClient.stop();
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
    }
    
	/**
	 * 启动定位服务
	 */
	public void StartService() {
		// Options are applied only on start, so a client that is already running keeps its current
		// options.
		if (!mLocationClient.isStarted()) {
			setLocationOption();
			mLocationClient.start();
		}
	}
	
	public void doRequest( Context context, BDLocationListener mListener ){
		StartService();
	    mLocationClient.requestLocation();
	}
	
	public void request( Context context, BDLocationListener mListener ){
	    if (mLocationClient != null && mLocationClient.isStarted()){
	    	setLocationOption();
	        mLocationClient.requestLocation();
	    }
	    else if (mLocationClient == null){        	
	        LogUtil.e("BDLbsUtil ", "locClient is null");
	        // A new client gets the map key and is started before options are applied and a fix is
	        // requested.
	        mLocationClient = new LocationClient(context);
	        mLocationClient.setAK(BaiduMapKeyUtil.getMapKey());
	        mLocationClient.start();
	        
	        setLocationOption();
	        
	        mLocationClient.requestLocation();
	    }
	    else {
	        if(mLocationClient.isStarted()){
	        	setLocationOption();
		        mLocationClient.requestLocation();
	        }
	        else {
	            LogUtil.e("BDLbsUtil ", "locClient is not started");
	            mLocationClient.start();
	            
	            setLocationOption();
	            
	            mLocationClient.requestLocation();
	        }
	    }
	}
	
    private void setLocationOption(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);		//打开gps
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.disableCache(true);
        mLocationClient.setLocOption(option);    
    }
	
}
