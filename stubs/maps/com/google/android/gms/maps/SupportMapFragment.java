/*
 * Stand-in for Google Maps' SupportMapFragment: Google Maps needs Google Play services and its
 * servers, which can't be had here. It shows a plain view and hands out a GoogleMap stand-in
 * that keeps what the app draws.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE8F0E0);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
