// Stand-in for Baidu location SDK's LocationClient: hands its listeners the device's last known fix from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * requestLocation answers on the main looper: each registered listener gets the last known fix of
 * the GPS provider, else of the network provider, in the device's own coordinates, with the city
 * from android.location.Geocoder; null when the device knows no fix.
 */
public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	/** No key check here. */
	public void setAK(String key) {
	}

	/**
	 * The option is ignored, so there is no scan interval, repeated fixes or coordinate type. The
	 * SDK follows these, for example converting to the coordinate type the option names.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** @return 0 when a fix is on its way, 1 when the client is not started (the SDK's codes). */
	public int requestLocation() {
		if (!mStarted)
			return 1;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted)
					return;
				BDLocation location = lastKnownLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
					listener.onReceiveLocation(location);
			}
		});
		return 0;
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		BDLocation location = new BDLocation();
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		location.mLocType = 61;
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			location.mLocType = 161;
		}
		if (fix == null)
			return null;
		location.mLatitude = fix.getLatitude();
		location.mLongitude = fix.getLongitude();
		try {
			List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty())
				location.mCity = found.get(0).getLocality();
		} catch (IOException e) {
			// no address service: the fix goes without a city
		}
		return location;
	}
}
