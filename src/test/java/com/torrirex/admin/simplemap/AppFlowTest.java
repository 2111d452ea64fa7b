/*
 * Drives the app from LoginActivity through the vehicle list to the track map against a
 * TrackingServer built on AppTestBase.DATA. It checks the input alerts, the server's error toast,
 * the values sign-in stores in Global and the points drawn. AppTestBase runs each AsyncTask inline
 * and settles the main looper after every click, so each assertion can follow its click directly.
 */
package com.torrirex.admin.simplemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Runs from the app's start, LoginActivity, against the tracking stand-in. */
public class AppFlowTest extends AppTestBase {

	private static void signIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		// click() settles the looper, so when this returns the sign-in task has finished and its
		// toast or next screen already exists.
		click(login, R.id.btnLogin);
	}

	private static VehicleListActivity vehicleList() {
		// Clears what AppTestBase preset, so the checks on Global below can pass only if sign-in
		// and the list load fill it again.
		Global.CID = "";
		Global.lstTotalVehicles = new ArrayList<String>();
		LoginActivity login = start(LoginActivity.class, null);
		signIn(login, "demo", "demo123");
		// The list screen is started from the intent the login screen fired; that intent carries
		// no extras, and the customer comes from Global.CID.
		return start(VehicleListActivity.class, started(login));
	}

	@Test
	public void signInOpensTheCustomersVehicleList() {
		Global.CID = "";
		LoginActivity login = start(LoginActivity.class, null);
		signIn(login, "", "demo123");
		assertEquals("Please enter User Name", alertMessage());
		signIn(login, "demo", "");
		assertEquals("Please enter Password", alertMessage());
		signIn(login, "demo", "wrong");
		// The message comes from the server's error key and is shown as a toast; no screen starts
		// and the login screen stays open.
		assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
		assertNull(started(login));
		assertFalse(login.isFinishing());

		signIn(login, "demo", "demo123");
		assertEquals(VehicleListActivity.class.getName(), started(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		// 101 and false are the last two fields of the demo user row in DATA.
		assertEquals("101", Global.CID);
		assertEquals("false", Global.IsAsset);
	}

	@Test
	public void vehicleListFillsTheSpinnersAndOpensVehicleInfo() {
		VehicleListActivity list = vehicleList();
		ListView view = (ListView) list.findViewById(R.id.lvVehicles);
		// Two rows, because DATA has two vehicles for customer 101; the third vehicle belongs to
		// customer 202 and must not be listed.
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("MH14CD5678", view.getAdapter().getItem(1));
		assertEquals(Arrays.asList("MH12AB1234", "MH14CD5678"), Global.lstTotalVehicles);
		// SummaryReport is started without extras, yet its spinner shows the same second number as
		// the global list.
		Spinner spinner = (Spinner) start(SummaryReport.class, null).findViewById(R.id.SpinnerList);
		assertEquals("MH14CD5678", spinner.getAdapter().getItem(1));

		shadowOf(view).performItemClick(1);
		Intent info = started(list);
		assertEquals(VehicleInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("MH14CD5678", info.getStringExtra("RegNo"));
	}

	@Test
	public void trackMapDrawsThePointsTheIntervalKeeps() {
		vehicleList();
		TrackHistory track = start(TrackHistory.class, null);
		((EditText) track.findViewById(R.id.btnstartDate)).setText("2026/12/15  7:0:00");
		((EditText) track.findViewById(R.id.btnEndDate)).setText("2026/12/15  10:0:00");
		((EditText) track.findViewById(R.id.etInterval)).setText("15");
		// The fields are set directly, bypassing the date dialog, and the range covers every T100
		// row in DATA. By the rule ScreensTest checks, where 5 becomes 300, an interval of 15
		// reaches the server as 900.
		click(track, R.id.btnTrackHistory);
		MapTrack mapTrack = start(MapTrack.class, started(track));

		GoogleMap map = ((SupportMapFragment) mapTrack.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		// These are the 08:00, 08:20, 08:40 and 09:00 T100 rows of DATA; the 08:10 and 08:25 rows,
		// each under 15 minutes after the last kept row, are absent.
		double[] latitudes = { 18.5204, 18.5300, 18.5590, 18.5590 };
		assertEquals(latitudes.length, line.size());
		for (int i = 0; i < latitudes.length; i++) {
			assertEquals(latitudes[i], line.get(i).latitude, 1e-9);
		}
		assertEquals(73.8070, line.get(3).longitude, 1e-9);
		// Markers are read in the order MapTrack adds them: the first point's green one, then the
		// last point's red one.
		MarkerOptions start = map.getMarkers().get(0), end = map.getMarkers().get(1);
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.green, start.getIcon().getResourceId());
		assertEquals("2026/12/15 08:00:00", start.getSnippet());
		assertEquals(R.drawable.red, end.getIcon().getResourceId());
		assertEquals("2026/12/15 09:00:00", end.getSnippet());
		// MH12AB1234 is the vehicle whose tracker, T100, owns the point rows in DATA.
		assertEquals("MH12AB1234", end.getTitle());
		// The camera is moved to the first point before the zoom.
		assertEquals(18.5204, map.getCameraTarget().latitude, 1e-9);
	}
}
