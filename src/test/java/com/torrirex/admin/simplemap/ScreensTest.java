/*
 * Opens each screen directly with AppTestBase's preset customer and vehicles, then works it
 * through clicks, swipes, key events and menu item clicks. A screen change is checked by reading
 * the next started intent, and a closing screen through isFinishing(). Dialogs are found as the
 * latest alert or dialog and driven through their buttons and child views.
 */
package com.torrirex.admin.simplemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import DateTimePicker.DateTimePicker;

/** The slide menus, options menus, date dialog, Track checks and asset wording of the screens. */
public class ScreensTest extends AppTestBase {

	static <T extends Activity> T open(Class<T> type) {
		// MH12AB1234 is the DATA vehicle that owns the T100 point rows.
		return open(type, "MH12AB1234");
	}

	/** Menu button and Back on every screen; swipes where the screen has them. */
	private static void checkSlideMenu(Activity a, boolean swipes) {
		// Each screen starts with the menu closed, its content margin at the menu's negative
		// width.
		assertEquals(closedMargin(a), margin(a));
		click(a, R.id.menu_button);
		assertEquals(0, margin(a));
		click(a, R.id.menu_button);
		assertEquals(closedMargin(a), margin(a));
		if (swipes) {
			// A right swipe opens the menu and a left swipe closes it. The last swipe, like the
			// extra click in the other branch, reopens the menu so Back has something to close.
			swipe(a, 50, 600);
			assertEquals(0, margin(a));
			swipe(a, 600, 50);
			assertEquals(closedMargin(a), margin(a));
			swipe(a, 50, 600);
		} else {
			click(a, R.id.menu_button);
		}
		// With the menu open, Back must return true and close it rather than finish the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertEquals(closedMargin(a), margin(a));
		assertFalse(a.isFinishing());
	}

	private static void checkOpens(Activity a, int button, Class<?> target) {
		click(a, button);
		// started() consumes the intent, so each check sees the launch its own click caused.
		assertEquals(target.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void slideMenuOfTheMap() {
		MapsActivity a = open(MapsActivity.class);
		checkSlideMenu(a, false);
		checkOpens(a, R.id.btnTrackHistory, TrackHistory.class);
		checkOpens(a, R.id.Summary, SummaryReport.class);
		checkOpens(a, R.id.vlist, VehicleListActivity.class);
		a = open(MapsActivity.class);
		checkOpens(a, R.id.logout, LoginActivity.class);
		// Logout both starts LoginActivity and finishes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void slideMenuOfVehicleInfo() {
		VehicleInfo a = open(VehicleInfo.class);
		checkSlideMenu(a, true);
		checkOpens(a, R.id.btnTrackHistory, TrackHistory.class);
		checkOpens(a, R.id.Summary, SummaryReport.class);
		click(a, R.id.logout);
		Intent login = started(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes the launch clear any screens above an existing
		// LoginActivity in the task.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		click(a, R.id.vlist);
		// On the map screen the vlist button starts VehicleListActivity; here it is checked to
		// finish the screen instead.
		assertTrue(a.isFinishing());
	}

	@Test
	public void slideMenuOfTrackHistory() {
		TrackHistory a = open(TrackHistory.class);
		checkSlideMenu(a, true);
		checkOpens(a, R.id.logout, LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void slideMenuOfSummaryAndItsExit() {
		SummaryReport a = open(SummaryReport.class);
		checkSlideMenu(a, true);
		checkOpens(a, R.id.btnTrackHistory, TrackHistory.class);
		click(a, R.id.exit);
		// Exit asks first: the negative button only closes the alert and keeps the screen, while
		// the positive one finishes it.
		assertEquals("Do you want to Logout?", alertMessage());
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		click(a, R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void signoutOnEveryScreenAndMapTypes() {
		for (Class<? extends Activity> type : new Class[] { MapsActivity.class, VehicleInfo.class, TrackHistory.class,
				SummaryReport.class }) {
			Activity a = open(type);
			// The Signout options item acts the same on all four screens: it starts LoginActivity
			// and finishes the screen.
			shadowOf(a).clickMenuItem(R.id.Signout);
			assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
		MapsActivity a = open(MapsActivity.class);
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Each pair is a menu item id and the GoogleMap type the map must report after that item
		// is clicked.
		int[][] types = { { R.id.HYBRID, GoogleMap.MAP_TYPE_HYBRID }, { R.id.SATELLITE, GoogleMap.MAP_TYPE_SATELLITE },
				{ R.id.TERRAIN, GoogleMap.MAP_TYPE_TERRAIN }, { R.id.NORMAL, GoogleMap.MAP_TYPE_NORMAL } };
		for (int[] type : types) {
			shadowOf(a).clickMenuItem(type[0]);
			assertEquals(type[1], map.getMapType());
		}
	}

	/** Opens the field's dialog and picks the date and time. */
	private static Dialog pick(Activity a, int field, int year, int month, int day, int hour, int minute) {
		click(a, field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Child 0 is the DatePicker and child 1 the TimePicker, the order in which the
		// DateTimePicker constructor adds them; updateDate takes a 0-based month, hence month - 1.
		DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(year, month - 1, day);
		TimePicker time = (TimePicker) picker.getChildAt(1);
		time.setHour(hour);
		time.setMinute(minute);
		return dialog;
	}

	@Test
	public void dateTimeDialogSetsResetsAndCancels() {
		// The same checks run on both screens that take a date range.
		for (Activity a : new Activity[] { open(TrackHistory.class), open(SummaryReport.class) }) {
			pick(a, R.id.btnstartDate, 2026, 3, 4, 5, 6).findViewById(R.id.SetDateTime).performClick();
			// The field text is year/month/day, two spaces, then hour:minute:00 with no zero
			// padding, so 5:06 appears as 5:6:00.
			assertEquals("2026/3/4  5:6:00", text(a, R.id.btnstartDate));
			pick(a, R.id.btnEndDate, 2026, 3, 9, 17, 45).findViewById(R.id.SetDateTime).performClick();
			assertEquals("2026/3/9  17:45:00", text(a, R.id.btnEndDate));

			// Cancel discards the picked values and leaves the field as it was.
			pick(a, R.id.btnEndDate, 2020, 1, 1, 1, 1).findViewById(R.id.CancelDialog).performClick();
			assertEquals("2026/3/9  17:45:00", text(a, R.id.btnEndDate));

			Dialog dialog = pick(a, R.id.btnstartDate, 2020, 1, 1, 1, 1);
			DateTimePicker picker = (DateTimePicker) dialog.findViewById(R.id.DateTimePicker);
			// Reset moves the picker back to the current date and hour, whatever was picked; the
			// month is compared 1-based through getMonth().
			dialog.findViewById(R.id.ResetDateTime).performClick();
			Calendar now = Calendar.getInstance();
			assertEquals(now.get(Calendar.YEAR), picker.getYear());
			assertEquals(now.get(Calendar.MONTH) + 1, picker.getMonth());
			assertEquals(now.get(Calendar.DAY_OF_MONTH), picker.getDay());
			assertEquals(now.get(Calendar.HOUR_OF_DAY), picker.getHour());
		}
	}

	private static void track(TrackHistory a, String from, String to, String interval) {
		((EditText) a.findViewById(R.id.btnstartDate)).setText(from);
		((EditText) a.findViewById(R.id.btnEndDate)).setText(to);
		((EditText) a.findViewById(R.id.etInterval)).setText(interval);
		click(a, R.id.btnTrackHistory);
	}

	@Test
	public void trackHistoryChecksItsInput() {
		TrackHistory a = open(TrackHistory.class);
		// Each call fails only the check it targets, in this order: missing from date, missing to
		// date, missing interval, equal times, too wide a range, non-numeric interval.
		track(a, "", "2026/12/15  9:0:00", "5");
		assertEquals("You did not enter a From Date", alertMessage());
		track(a, "2026/12/15  8:0:00", "", "5");
		assertEquals("You did not enter a To Date", alertMessage());
		track(a, "2026/12/15  8:0:00", "2026/12/15  9:0:00", "");
		assertEquals("Please insert Interval Time", alertMessage());
		track(a, "2026/12/15  8:0:00", "2026/12/15  8:0:00", "5");
		assertEquals("Please insert different start and end date time", alertMessage());
		// A range of exactly seven days is refused, while the later one, a minute shorter, is
		// accepted.
		track(a, "2026/12/8  8:0:00", "2026/12/15  8:0:00", "5");
		assertEquals("Please insert valid Date Gap", alertMessage());
		track(a, "2026/12/15  8:0:00", "2026/12/15  9:0:00", "five");
		// A non-numeric interval shows a plain Error alert.
		assertEquals("Error", alertMessage());
		// None of the rejected inputs started MapTrack.
		assertEquals(null, started(a));

		track(a, "2026/12/8  8:1:00", "2026/12/15  8:0:00", "5");
		Intent intent = started(a);
		assertEquals(MapTrack.class.getName(), intent.getComponent().getClassName());
		assertEquals("MH12AB1234", intent.getStringExtra("RegNo"));
		// The from and to texts reach MapTrack unchanged as the Date and Time extras, double space
		// included.
		assertEquals("2026/12/8  8:1:00", intent.getStringExtra("Date"));
		assertEquals("2026/12/15  8:0:00", intent.getStringExtra("Time"));
		// The entered interval is multiplied by 60: 5 becomes 300.
		assertEquals("300", intent.getStringExtra("Interval"));
	}

	@Test
	public void assetModeChangesTheWording() {
		VehicleInfo info = open(VehicleInfo.class);
		// With IsAsset "false", the set-interval button and the battery row stay hidden.
		assertFalse(visible(info, R.id.btnSetInterval));
		assertFalse(visible(info, R.id.tblRowBattery));

		// Set before opening; every screen checked below is opened after the change.
		Global.IsAsset = "true";
		info = open(VehicleInfo.class);
		assertEquals("Latest Asset Info", text(info, R.id.tv_Header));
		assertEquals("Asset List", text(info, R.id.vlist));
		assertTrue(visible(info, R.id.btnSetInterval));
		assertTrue(visible(info, R.id.tblRowBattery));
		// 96 is the battery field of the last T100 row in DATA.
		assertEquals("96", text(info, R.id.txtBattery));
		TrackHistory track = open(TrackHistory.class);
		// Track History and Summary switch their list labels to Asset as well.
		assertEquals("Asset List:-", text(track, R.id.tvlist));
		assertEquals("Asset List", text(track, R.id.vlist));
		SummaryReport summary = open(SummaryReport.class);
		assertEquals("Asset Summary", text(summary, R.id.tvsummary));
		assertEquals("Asset List:-", text(summary, R.id.tvlist));
		assertEquals("Asset List", text(summary, R.id.vlist));
	}
}
