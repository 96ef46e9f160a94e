package com.wellaza.meetyo.entity;

/**
 * 位置，定位成功之前各项都是null（RequestParams.add 会忽略null）
 */
public class LocationEntity {

	public String province;
	public String city;
	public String district;
	public String street;

	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = String.valueOf(latitude);
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = String.valueOf(longitude);
	}
}
