/*
 * Before each test it writes DATA to a temporary file, starts a TrackingServer on that file, aims
 * SoapService at the server's port and presets Global as if customer 101 had signed in. After each
 * test it stops the server. The static helpers start screens, click, swipe and read views. Each
 * helper that acts settles the main looper, so the results of posted work are visible when it
 * returns.
 */
package com.torrirex.admin.simplemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.TrackingServer;

/** Starts the tracking stand-in on a free port with the data below, and runs tasks in order. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Pipe-separated rows. The user row's last two fields are the customer id and the asset flag
	 * that sign-in returns. Vehicle rows hold the customer, the registration number and the
	 * tracker. Point rows start with the tracker, time, latitude and longitude; the eighth field
	 * of the last T100 row, 96, is the battery that VehicleInfo shows.
	 */
	static final String DATA = "user|demo|demo123|101|false\n"
			+ "vehicle|101|MH12AB1234|T100|Torrirex Logistics\n"
			+ "vehicle|101|MH14CD5678|T200|Torrirex Logistics\n"
			+ "vehicle|202|OTHER-1|T300|Other Company\n"
			+ "point|T100|2026/12/15 08:00:00|18.5204|73.8567|0|off|98|Fixed|Shivajinagar\n"
			+ "point|T100|2026/12/15 08:10:00|18.5204|73.8567|0|on|98|Fixed|Shivajinagar\n"
			+ "point|T100|2026/12/15 08:20:00|18.5300|73.8500|35|on|97|Fixed|University Road\n"
			+ "point|T100|2026/12/15 08:25:00|18.5400|73.8400|40|on|97|Fixed|Ganeshkhind\n"
			+ "point|T100|2026/12/15 08:40:00|18.5590|73.8070|42|on|97|Fixed|Aundh\n"
			+ "point|T100|2026/12/15 09:00:00|18.5590|73.8070|0|off|96|No Fix|Aundh\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Path data;
	TrackingServer server;

	@Before
	public void startServer() throws Exception {
		data = folder.newFile("data.txt").toPath();
		writeData(DATA);
		server = new TrackingServer(data);
		// The port start(0) returns goes into the URL afresh for each test, before any screen
		// makes a call.
		SoapService.SERVICE_URL = "http://localhost:" + server.start(0) + "/TrackingService.asmx";
		// Each AsyncTask's doInBackground then runs at once on the calling thread; its
		// onPostExecute is still posted to the main looper, which settle() drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Global.CID = "101";
		Global.IsAsset = "false";
		Global.lstVehicles = new ArrayList<RegDo>();
		// Matches the two DATA vehicles of customer 101, so screens opened directly, without
		// signing in, have vehicles to show.
		Global.lstTotalVehicles = new ArrayList<String>(Arrays.asList("MH12AB1234", "MH14CD5678"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void writeData(String text) throws Exception {
		// Overwrites the file the server was built on, for tests that need other rows.
		Files.write(data, text.getBytes(StandardCharsets.UTF_8));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible;
		// settle() then runs the work it posted, such as a finished AsyncTask's onPostExecute.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> type, String regNo) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("RegNo", regNo));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs what is due on the main thread, animations included. */
	static void settle() {
		// Advancing the paused looper's clock by a second also runs posts delayed by up to that
		// long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}

	static Intent started(Activity activity) {
		// Each call takes the next intent off the activity's record of started intents, so a
		// second call returns the following one, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The content's left margin: 0 while the slide menu is open. */
	static int margin(Activity activity) {
		// Casts the layout params of R.id.content to LinearLayout params, so the content view must
		// sit in a LinearLayout.
		return ((LinearLayout.LayoutParams) activity.findViewById(R.id.content).getLayoutParams()).leftMargin;
	}

	static int closedMargin(Activity activity) {
		// The slide menu's negative width, such as -250 for a 250-pixel menu, is the margin that
		// hides it.
		return -activity.findViewById(R.id.Slidmenu).getLayoutParams().width;
	}

	/** A quick horizontal fling across the screen. */
	static void swipe(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events are at y 300, so the vertical distance is 0. Going from 50 to 600
		// covers 550 pixels in 20 ms, well past SimpleGestureFilter's limits of 100 pixels and 100
		// pixels per second.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		settle();
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
