package com.torrirex.admin.simplemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' calls to the tracking stand-in and what they show of its answers. */
public class ServiceTest extends AppTestBase {
	static final String MOVED = "point|T100|2026/12/15 09:30:00|18.6000|73.9000|55|on|95|Fixed|Baner\n";

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void vehicleInfoShowsTheLatestPointAndRefreshes() throws Exception {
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

		open(VehicleInfo.class, "NO-SUCH-1");
		assertEquals("Vehicle not found", toast());
	}

	@Test
	public void aFailedCallIsReportedAsAConnectionError() {
		SoapService.SERVICE_URL = "http://localhost:1/TrackingService.asmx";
		open(VehicleInfo.class, "MH12AB1234");
		assertEquals("Internet Connection error..!!", toast());
	}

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
		assertEquals(R.drawable.red, marker.getIcon().getResourceId());
		assertEquals(18.5590, map.getCameraTarget().latitude, 1e-9);
		assertEquals(13, map.getZoom(), 0);

		writeData(DATA + MOVED);
		click(a, R.id.refreshMap);
		try {
			// The refresh timer first fires 30 s after the tap, in real time.
			for (int i = 0; i < 90 && map.getMarkers().get(0) == marker; i++) {
				Thread.sleep(500);
				settle();
			}
		} finally {
			a.tmrRefresh.cancel();
		}
		assertEquals(1, map.getMarkers().size());
		marker = map.getMarkers().get(0);
		assertEquals(18.6, marker.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.green, marker.getIcon().getResourceId());
		assertEquals(73.9, map.getCameraTarget().longitude, 1e-9);
		assertEquals("updates successfully", toast());
	}

	private static void report(SummaryReport a, String from, String to) {
		((EditText) a.findViewById(R.id.btnstartDate)).setText(from);
		((EditText) a.findViewById(R.id.btnEndDate)).setText(to);
		click(a, R.id.btnReport);
	}

	@Test
	public void summaryReportFillsTheTableOrShowsTheServersMessage() {
		SummaryReport a = open(SummaryReport.class, null);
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

		report(a, "2026/11/1  0:0:00", "2026/12/15  0:0:00");
		assertTrue(alertMessage().startsWith("Maximum 31 days"));
		assertFalse(visible(a, R.id.newTable));

		report(a, "2026/12/15  10:0:00", "2026/12/15  7:0:00");
		assertEquals("From date can not be greater than To date", alertMessage());
		assertFalse(visible(a, R.id.newTable));
	}
}
