// Stand-in for Baidu location SDK's LocationClientOption: the options change nothing here (LocationClient always hands over the device's last known fix).
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void disableCache(boolean disable) {
	}
}
