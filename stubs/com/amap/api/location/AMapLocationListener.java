// Stand-in for AMap's AMapLocationListener (com.amap.api.location), not the real library: gets the
// fix asked for with LocationManagerProxy.requestLocationData, or null when none could be had.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	public void onLocationChanged(AMapLocation location);
}
