/*
 * Fetches one vehicle's track through SoapService.GetTrackVehiclehistory and draws it as one
 * polyline, with a green marker at the first point and a red one at the last. The four intent
 * extras go to the service unchanged: Date as the start of the range and Time as its end, together
 * with the customer id from Global. The camera then centres on the first point at zoom 13.
 */
package com.torrirex.admin.simplemap;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vivek.utils.Utils;

import org.json.JSONObject;

/* Draws the track of one vehicle over the range and interval chosen in TrackHistory */
public class MapTrack extends FragmentActivity
{
	private GoogleMap mMap;
	private Utils utils;
	private String RegNo, Date, Time, Interval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_track);
		utils = new Utils(this);
		RegNo = getIntent().getStringExtra("RegNo");
		Date = getIntent().getStringExtra("Date");
		Time = getIntent().getStringExtra("Time");
		Interval = getIntent().getStringExtra("Interval");
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		new SynchTrack().execute();
	}

	private class SynchTrack extends AsyncTask<Void, Void, String> {
		private String response;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MapTrack.this);
			dialog.setMessage("Getting track...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Exceptions are swallowed and response stays null; new JSONObject(null) below
				// then throws, so the connection-error toast appears instead of a map.
				response = new SoapService().GetTrackVehiclehistory(RegNo, Date, Time, Interval, Global.CID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				JSONObject joObject = new JSONObject(response);
				if (joObject.has("error")) {
					utils.Toast(joObject.getString("error"));
				} else {
					// Each point is "lat,long,time"; points are separated by "~!~".
					String[] points = joObject.getString("TrackHistory").split("~!~");
					PolylineOptions line = new PolylineOptions();
					for (int i = 0; i < points.length; i++) {
						// point[2], the time text, becomes the marker snippet. A first or last
						// point with fewer than three fields throws and is reported as a
						// connection error. So is an empty TrackHistory string, which split
						// returns as one empty point that parseDouble rejects.
						String[] point = points[i].split(",");
						LatLng position = new LatLng(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
						line.add(position);
						// With a single point, i is both 0 and the last index, so only one marker
						// is added, and the ternary makes it green.
						if (i == 0 || i == points.length - 1) {
							mMap.addMarker(new MarkerOptions().title(RegNo).position(position).snippet(point[2])
									.icon(BitmapDescriptorFactory.fromResource(i == 0 ? R.drawable.green : R.drawable.red)));
						}
					}
					mMap.addPolyline(line);
					// The split above always yields at least one element, so if the loop finishes
					// the line has a point 0 for the camera.
					mMap.moveCamera(CameraUpdateFactory.newLatLng(line.getPoints().get(0)));
					mMap.animateCamera(CameraUpdateFactory.zoomTo(13));
				}
			} catch (Exception e) {
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}
		}
	}
}
