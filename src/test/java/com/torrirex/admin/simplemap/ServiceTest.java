/*
 * Checks, under Robolectric, what the app's screens show from the tracking server's answers. It
 * covers the vehicle details with their refresh and geocoder fallback, a failed connection, the
 * interval dialog, the live map's marker and refresh timer, and the summary report with its
 * messages. Helpers from AppTestBase open screens, tap views, read texts and write the server's
 * data. The server reads its data file again on every call, so a test can change the data between
 * two taps and see the change on the next call.
 */
package com.torrirex.admin.simplemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' calls to the tracking stand-in and what they show of its answers. */
public class ServiceTest extends AppTestBase {
	/**
	 * A later point for tracker T100, with the fields in the order point, tracker, time, latitude,
	 * longitude, speed, ignition, battery, GPS state and address. Appended to DATA it becomes the
	 * latest point, because the server sorts points by time and answers with the last one.
	 */
	static final String MOVED = "point|T100|2026/12/15 09:30:00|18.6000|73.9000|55|on|95|Fixed|Baner\n";

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A geocoder that knows one place and notes whether it was asked on the UI thread. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		/**
		 * ORed rather than assigned, so a single lookup on the main looper keeps it true for the
		 * rest of the run; nothing here resets it.
		 */
		static boolean onUiThread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			onUiThread |= Looper.myLooper() == Looper.getMainLooper();
			Address place = new Address(Locale.getDefault());
			place.setAddressLine(0, "Baner Road, ");
			place.setLocality("Pune");
			return Collections.singletonList(place);
		}
	}

	@Test
	@Config(shadows = Geocoding.class)
	public void vehicleInfoShowsTheLatestPointAndRefreshes() throws Exception {
		// The values below come from DATA's latest point for T100: speed 0, ignition off, no GPS
		// fix, address Aundh.
		VehicleInfo a = open(VehicleInfo.class, "MH12AB1234");
		assertEquals("MH12AB1234", text(a, R.id.txtNumber));
		assertEquals("T100", text(a, R.id.txtTrackerId));
		assertEquals("2026/12/15 09:00:00", text(a, R.id.txtdate));
		assertEquals("0", text(a, R.id.txtSpeed));
		assertEquals("off", text(a, R.id.txtIgnition));
		assertEquals("No Fix", text(a, R.id.txtGpsState));
		assertEquals("2026/12/15 09:00:00", text(a, R.id.txtLastPktReceived));
		assertEquals("Aundh", text(a, R.id.txtLocation));
		assertEquals("Torrirex Logistics", text(a, R.id.txtCompanyName));

		writeData(DATA + MOVED);
		click(a, R.id.refreshVinfo);
		assertEquals("55", text(a, R.id.txtSpeed));
		assertEquals("Baner", text(a, R.id.txtLocation));

		// With no address from the server, the geocoder's answer, looked up off the UI thread,
		// is shown once it arrives.
		writeData(DATA + MOVED.replace("Baner", ""));
		click(a, R.id.refreshVinfo);
		// Polls for up to 40 × 50 ms = 2 s, settling the main looper each time so the posted
		// result can reach the view, and stops once the text is no longer empty.
		for (int i = 0; i < 40 && text(a, R.id.txtLocation).isEmpty(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertEquals("Baner Road, Pune", text(a, R.id.txtLocation));
		assertFalse(Geocoding.onUiThread);

		// An unknown number gets the server's Vehicle not found error, which the screen shows as a
		// toast.
		open(VehicleInfo.class, "NO-SUCH-1");
		assertEquals("Vehicle not found", toast());
	}

	@Test
	public void aFailedCallIsReportedAsAConnectionError() {
		SoapService.SERVICE_URL = "http://localhost:1/TrackingService.asmx";
		open(VehicleInfo.class, "MH12AB1234");
		assertEquals("Internet Connection error..!!", toast());
	}

	/**
	 * Settling after the spinner selection lets its listener run before OK is pressed.
	 */
	private Dialog setInterval(VehicleInfo a, int position) {
		click(a, R.id.btnSetInterval);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spiInterval)).setSelection(position);
		settle();
		dialog.findViewById(R.id.btnOk).performClick();
		settle();
		return dialog;
	}

	@Test
	public void setIntervalSendsTheChosenSeconds() throws Exception {
		Global.IsAsset = "true";
		VehicleInfo a = open(VehicleInfo.class, "MH12AB1234");
		assertFalse(setInterval(a, 4).isShowing());
		assertEquals("Successfully changed..!!", toast());
		assertEquals("300", server.getInterval("T100"));

		// With the tracker renamed in the data, the server finds no vehicle line for T100 and
		// answers Unknown tracker, which the screen shows as a server error; the interval stored
		// earlier stays 300.
		writeData(DATA.replace("T100", "T999"));
		setInterval(a, 1);
		assertEquals("Server error..!!", toast());
		assertEquals("300", server.getInterval("T100"));
	}

	@Test
	public void liveMapShowsTheVehicleAndRedrawsItOnRefresh() throws Exception {
		MapsActivity a = open(MapsActivity.class, "MH12AB1234");
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		MarkerOptions marker = map.getMarkers().get(0);
		assertEquals("MH12AB1234", marker.getTitle());
		assertEquals("Aundh", marker.getSnippet());
		assertEquals(18.5590, marker.getPosition().latitude, 1e-9);
		assertEquals(73.8070, marker.getPosition().longitude, 1e-9);
		// Red for DATA's latest point, which has ignition off and speed 0; after MOVED (ignition
		// on, speed 55) the test expects green.
		assertEquals(R.drawable.red, marker.getIcon().getResourceId());
		assertEquals(18.5590, map.getCameraTarget().latitude, 1e-9);
		// The GoogleMap used here keeps target and zoom apart: a target update leaves the zoom as
		// it is, and a zoom update leaves the target.
		assertEquals(13, map.getZoom(), 0);

		writeData(DATA + MOVED);
		click(a, R.id.refreshMap);
		// Waits up to 90 × 500 ms = 45 s for the marker object to change; a redraw adds a new
		// MarkerOptions, so an identity check is enough.
		try {
			// The refresh timer first fires 30 s after the tap, in real time.
			for (int i = 0; i < 90 && map.getMarkers().get(0) == marker; i++) {
				Thread.sleep(500);
				settle();
			}
		} finally {
			// Cancelled even when the wait fails, so the timer does not go on calling the server
			// after the test.
			a.tmrRefresh.cancel();
		}
		// Still one marker, so the map is cleared before the redraw rather than added to.
		assertEquals(1, map.getMarkers().size());
		marker = map.getMarkers().get(0);
		assertEquals(18.6, marker.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.green, marker.getIcon().getResourceId());
		assertEquals(73.9, map.getCameraTarget().longitude, 1e-9);
		assertEquals("updates successfully", toast());
	}

	/**
	 * Timer.schedule throws IllegalStateException once the timer is cancelled; the 60 s delay
	 * keeps the empty task from running if it was not cancelled.
	 */
	static void assertCancelled(Timer timer) {
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void liveMapKeepsOneRefreshTimerAndStopsItOnClose() {
		// Built here rather than with open(), so the test holds the controller and can destroy the
		// activity.
		ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("RegNo", "MH12AB1234")).setup();
		MapsActivity a = c.get();
		click(a, R.id.refreshMap);
		Timer first = a.tmrRefresh;
		click(a, R.id.refreshMap);
		assertCancelled(first);
		c.destroy();
		assertCancelled(a.tmrRefresh);
	}

	private static void report(SummaryReport a, String from, String to) {
		((EditText) a.findViewById(R.id.btnstartDate)).setText(from);
		((EditText) a.findViewById(R.id.btnEndDate)).setText(to);
		click(a, R.id.btnReport);
	}

	@Test
	public void summaryReportFillsTheTableOrShowsTheServersMessage() {
		SummaryReport a = open(SummaryReport.class, null);
		// The window from 07:00 to 10:00 holds points from 08:00 to 09:00. Drive 0:40, idle 0:10
		// and standing 0:10 add up to 1:00. The average 10.3 is 6.88 km over 40 minutes of
		// driving: 6.88 / (40 / 60) = 10.32.
		report(a, "2026/12/15  7:0:00", "2026/12/15  10:0:00");
		assertTrue(visible(a, R.id.newTable));
		assertEquals("1:00", text(a, R.id.txtvutilization));
		assertEquals("0:40", text(a, R.id.txtDrivetime));
		assertEquals("0:10", text(a, R.id.txtIdleTime));
		assertEquals("0:10", text(a, R.id.txtStandingTime));
		assertEquals("6.88", text(a, R.id.txtDistance));
		assertEquals("10.3", text(a, R.id.txtAverageSpeed));
		assertEquals("42.0", text(a, R.id.txtMaxSpeed));
		assertEquals("2026/12/15 08:00:00", text(a, R.id.txtStartJourney));
		assertEquals("2026/12/15 09:00:00", text(a, R.id.txtEndJourney));

		report(a, "2026/12/16  7:0:00", "2026/12/16  10:0:00");
		assertEquals("No data in this range", toast());
		assertFalse(visible(a, R.id.newTable));

		// About six weeks is over the server's 31-day limit, and its plain-text answer shows in an
		// alert.
		report(a, "2026/11/1  0:0:00", "2026/12/15  0:0:00");
		assertTrue(alertMessage().startsWith("Maximum 31 days"));
		assertFalse(visible(a, R.id.newTable));

		report(a, "2026/12/15  10:0:00", "2026/12/15  7:0:00");
		assertEquals("From date can not be greater than To date", alertMessage());
		assertFalse(visible(a, R.id.newTable));
	}
}
