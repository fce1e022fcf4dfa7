// Stand-in for Baidu map SDK's MKMapViewListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi poi);

	void onGetCurrentMap(Bitmap map);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
