// Stand-in for AMap's GeocodeResult (com.amap.api.services.geocoder), not the real library: the
// type of the forward-geocoding callback, which the app leaves empty and this stand-in never calls.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
