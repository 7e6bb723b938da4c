// Stand-in for AMap's LocationManagerProxy (com.amap.api.location), not the real library: hands a
// location request on to Android's own LocationManager (which Robolectric serves).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager mManager;
	private boolean mGpsEnable = true;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A proxy over the context's LocationManager. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether a network ("lbs") request may fall back to GPS when the network provider is off. */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/**
	 * Asks for one fix ("lbs" means Android's network provider; the only minTime used, -1, asks the
	 * library for a single fix too). The last known fix is delivered at once on the main thread,
	 * otherwise the next one. With no enabled provider the listener gets null.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// minTime and minDistance are ignored, so every call gives one fix, whereas the library
		// keeps reporting when minTime is positive.
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		if(!mManager.isProviderEnabled(androidProvider) && mGpsEnable) {
			androidProvider = LocationManager.GPS_PROVIDER;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		if(!mManager.isProviderEnabled(androidProvider)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged((AMapLocation) null);
				}
			});
			return;
		}
		final Location last = mManager.getLastKnownLocation(androidProvider);
		if(last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(new AMapLocation(last));
				}
			});
		} else {
			mManager.requestSingleUpdate(androidProvider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}, Looper.getMainLooper());
		}
	}
}
