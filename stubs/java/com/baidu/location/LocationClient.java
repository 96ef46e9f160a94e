// Stand-in for the Baidu location SDK (not served by any registry): only the members the app calls.
// A fix is the device's last known location from Android's LocationManager, with its address from
// Android's Geocoder when the option asks for one; it is handed to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	/** Hands the current fix to the listeners, if the client is running then and there is a fix. */
	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				if (location == null) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		for (String provider : manager.getProviders(true)) {
			fix = manager.getLastKnownLocation(provider);
			if (fix != null) {
				break;
			}
		}
		if (fix == null) {
			return null;
		}
		Address address = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (IOException e) {
				// no address this time
			}
		}
		if (address == null) {
			return new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null, null, null);
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), address.getAdminArea(),
				address.getLocality(), address.getSubLocality(), address.getThoroughfare());
	}
}
