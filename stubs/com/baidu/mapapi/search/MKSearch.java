// Stand-in for Baidu map SDK's MKSearch: reverseGeocode answers from android.location.Geocoder.
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.List;

/**
 * The answer comes on the main looper through onGetAddrResult: error 0 with the first address
 * Geocoder finds, else a null result with the SDK's 100 (nothing found) or 2 (network error).
 */
public class MKSearch {
	private Context mContext;
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mContext = manager.getContext();
		mListener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(mContext).getFromLocation(
							point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
					if (found == null || found.isEmpty()) {
						mListener.onGetAddrResult(null, 100);
						return;
					}
					Address address = found.get(0);
					MKAddrInfo info = new MKAddrInfo();
					info.addressComponents = new MKGeocoderAddressComponent();
					info.addressComponents.province = address.getAdminArea();
					info.addressComponents.city = address.getLocality();
					info.addressComponents.district = address.getSubLocality();
					info.addressComponents.street = address.getThoroughfare();
					info.addressComponents.streetNumber = address.getSubThoroughfare();
					mListener.onGetAddrResult(info, 0);
				} catch (IOException e) {
					mListener.onGetAddrResult(null, 2);
				}
			}
		});
		return 0;
	}
}
