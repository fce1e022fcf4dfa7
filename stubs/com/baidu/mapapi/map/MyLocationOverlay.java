// Stand-in for Baidu map SDK's MyLocationOverlay: an overlay with nothing to draw here (no location data is set on it, no compass).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}

	public void enableCompass() {
	}
}
