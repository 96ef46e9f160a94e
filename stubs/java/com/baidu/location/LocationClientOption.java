// Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls.
// The options of a LocationClient; the stand-in reads only isNeedAddress (the others have no
// meaning for a fix taken from Android's LocationManager).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;
	boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	/**
	 * The span is stored but never read, so start yields a single fix. The Baidu SDK instead
	 * repeats the request every span milliseconds when the span is 1000 or more.
	 */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		isNeedAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}
}
