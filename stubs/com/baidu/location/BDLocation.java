// Stand-in for Baidu location SDK's BDLocation: one fix as LocationClient hands it over.
package com.baidu.location;

public class BDLocation {
	double mLatitude;
	double mLongitude;
	/** 61: GPS fix, 161: network fix (the SDK's codes). */
	int mLocType;
	String mCity;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getCity() {
		return mCity;
	}
}
