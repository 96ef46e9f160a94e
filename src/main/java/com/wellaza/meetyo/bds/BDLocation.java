/*
 * Receives a location fix from the Baidu location SDK and copies its city, district, province,
 * street and coordinates into the app's shared location entity. It then stops the app's location
 * client, so each start gives one fix. If a user with a non-empty user name is set, it posts those
 * same fields to that user's location endpoint asynchronously and prints the response body on
 * success.
 */
package com.wellaza.meetyo.bds;

import android.text.TextUtils;

import com.baidu.location.BDLocationListener;
import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.LocationEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class BDLocation implements BDLocationListener {
	private App app;

	@Override
	public void onReceiveLocation(com.baidu.location.BDLocation location) {
		app = App.getInstance();
		app.locationEntity.city = location.getCity();
		app.locationEntity.district = location.getDistrict();
		app.locationEntity.setLatitude(location.getLatitude());
		app.locationEntity.setLongitude(location.getLongitude());
		app.locationEntity.province = location.getProvince();
		app.locationEntity.street = location.getStreet();
		// Stopping here ends the run begun by Controller's GET_USER_LOCATION case; a new fix needs
		// another start.
		app.mLocationClient.stop();

		// 上传用户位置
		UserEntity user = app.getUserEntity();
		if (user != null) {
			// A missing user or a user whose name is still the default empty string skips the
			// upload, while the local entity stays updated.
			if(!TextUtils.isEmpty(user.userName)){
				LocationEntity entity = app.locationEntity;
				RequestParams params = new RequestParams();
				System.out.println(app.getUserEntity().userName);
				params.add("city", entity.city);
				params.add("district", entity.district);
				params.add("province", entity.province);
				params.add("street", entity.street);
				params.add("longitude", entity.getLongitude());
				params.add("latitude", entity.getLatitude());
				new AsyncHttpClient().post(Method.location(app.getUserEntity().userName), params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								
								System.out.println(new String(responseBody));
							}
						});
			}
		}
		

	}
}
