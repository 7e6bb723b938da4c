// Stand-in for AMap's RegeocodeQuery (com.amap.api.services.geocoder), not the real library: the
// point to reverse-geocode. Android's Geocoder takes no radius or coordinate type, so those are
// accepted and not used.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
