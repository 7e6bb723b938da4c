// Stand-in for AMap's RegeocodeAddress (com.amap.api.services.geocoder), not the real library: the
// parts of an Android Address the app reads. Android has no city (area) code, so the postal code
// stands in for it.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
	private final Address address;

	RegeocodeAddress(Address address) {
		this.address = address;
	}

	public String getProvince() {
		return address.getAdminArea();
	}

	public String getCity() {
		return address.getLocality();
	}

	public String getCityCode() {
		return address.getPostalCode();
	}
}
