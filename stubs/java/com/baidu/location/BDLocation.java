// Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls.
// A fix: the device's coordinates and, when a geocoder found one, its address (else null parts).
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String street;

	BDLocation(double latitude, double longitude, String province, String city, String district, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
