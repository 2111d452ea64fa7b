/*
 * Stand-in for Google Maps' GoogleMap, which can't be had here: it draws nothing and keeps the
 * markers, polylines, map type and camera that the app sets, for a test to read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng cameraTarget;
	private float zoom;

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		} else {
			zoom = update.zoom;
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public int getMapType() {
		return mapType;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getZoom() {
		return zoom;
	}
}
