// Stand-in for Baidu map SDK's MapController: sets the centre and zoom MapView keeps.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** A null point leaves the centre as it is. */
	public void setCenter(GeoPoint point) {
		if (point != null) {
			mMapView.mCenter = point;
			mMapView.refresh();
		}
	}

	/** Moves at once (no animation) and tells the map's listener the move finished. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
		mMapView.notifyMoveFinish();
	}

	/** Kept within the SDK's levels 3 to 19. */
	public int setZoom(int zoom) {
		mMapView.mZoom = Math.max(3, Math.min(19, zoom));
		mMapView.refresh();
		return mMapView.mZoom;
	}
}
