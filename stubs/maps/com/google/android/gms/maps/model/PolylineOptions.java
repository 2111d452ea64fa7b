/*
 * Stand-in for Google Maps' PolylineOptions, which can't be had here: the points of a line.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
