// Stand-in for Baidu map SDK's CoordinateConvert: no conversion service here, so points keep the coordinates they have (LocationClient's fixes are not converted either).
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	public static GeoPoint fromGcjToBaidu(GeoPoint point) {
		return point;
	}
}
