// Stand-in for AMap's AMapLocation (com.amap.api.location), not the real library: an Android fix
// under its Android provider name. Like the library's non-"lbs" fixes it carries no address, so
// province, city and city code are null and callers reverse-geocode it (GeocodeSearch).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String province;
	private String city;
	private String cityCode;

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
