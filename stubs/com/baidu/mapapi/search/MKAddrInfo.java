// Stand-in for Baidu map SDK's MKAddrInfo: a reverse-geocode result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
