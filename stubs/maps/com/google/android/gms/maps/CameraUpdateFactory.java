/*
 * Stand-in for Google Maps' CameraUpdateFactory, which can't be had here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, 0);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
