/*
 * Checks that a GPS fix given to the shadow location manager fills the app's location entity.
 * After a user logs in, the same fix is uploaded to that user's area on the server.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

public class LocationJobTest extends AppTestSupport {

	/**
	 * Sets the last known GPS location on the shadow LocationManager; callers settle or wait
	 * before they read the result.
	 */
	static void deviceAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private static String area(String phone, String key) throws Exception {
		return info(phone).getJSONObject("area").getString(key);
	}

	@Test
	public void aFixFillsTheLocationAndAfterLoginIsUploaded() throws Exception {
		deviceAt(22.5, 114.1);
		settle();
		assertEquals("22.5", app().locationEntity.getLatitude());
		assertEquals("114.1", app().locationEntity.getLongitude());
		createUser("13600000001", "pw", "丙", "1", 6);
		// The second fix is set just before login, so the uploaded area must hold these newer
		// coordinates, not 22.5 and 114.1.
		deviceAt(23.1, 113.3);
		loginAs("13600000001", "pw");
		// The upload runs after login in the background, so the server is polled. Checked
		// exceptions from info are wrapped because the lambda cannot throw them.
		waitFor(() -> {
			try {
				return "23.1".equals(area("13600000001", "latitude"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("113.3", area("13600000001", "longitude"));
		assertEquals("23.1", app().locationEntity.getLatitude());
	}
}
