// Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder), not the real library: a
// reverse-geocoding request handed on to Android's own Geocoder (which Robolectric serves).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	/** Coordinate type of the query (AMap's own coordinates); the stand-in treats all alike. */
	public static final String AMAP = "autonavi";

	/** rCode of a found address; the app treats any other code as failure. */
	private static final int CODE_OK = 0;
	/** rCode when the Geocoder failed or found nothing. */
	private static final int CODE_FAILED = 1;

	public interface OnGeocodeSearchListener {
		public void onRegeocodeSearched(RegeocodeResult result, int rCode);

		public void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder mGeocoder;
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Looks up the nearest address in a later pass of the main thread and reports it to the
	 * listener there (null and a failure code when none is found).
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Address> list = null;
				try {
					// Runs the Geocoder lookup on the main thread itself, whereas the library
					// queries its service off that thread and only reports on it.
					list = mGeocoder.getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
				} catch (IOException e) {
					// No address: reported below as a failure.
				}
				if(list == null || list.isEmpty()) {
					mListener.onRegeocodeSearched(null, CODE_FAILED);
				} else {
					mListener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(list.get(0))), CODE_OK);
				}
			}
		});
	}
}
