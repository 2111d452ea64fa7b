/*
 * Shows a summary report for one vehicle. The user picks a vehicle in the spinner, which is filled
 * from Global.lstTotalVehicles, and sets a from and a to date-time through two picker dialogs. The
 * report button then starts SynchReport, which calls SoapService.GetSummaryhistory off the main
 * thread and writes the JSON reply into the labels. The report table is hidden until a reply
 * without "error" arrives, and it is hidden again when the vehicle changes or the server answers
 * with a range message. A slide-out menu is moved by the menu buttons, the back key and swipes,
 * which all use menuOpen and the content view's left margin: minus the menu width when closed, 0
 * when open.
 */
package com.torrirex.admin.simplemap;

import DateTimePicker.DateTimePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.vivek.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the date watcher for both picker dialogs, as the click listener for the menu buttons,
 * and as the swipe listener for the SimpleGestureFilter built in setViews.
 */
public class SummaryReport extends Activity implements DateTimePicker.DateWatcher,
		View.OnClickListener, SimpleGestureFilter.SimpleGestureListener {
	private Spinner spinner;
	private Button Report,logout,TrackHistory;
	private Button back,vlist;
	private EditText startDate,endDate;
	private TextView VehicleUtilization,DrivingTime,Start,MaxSpeed,
	                 StandingTime,End,Distance,AverageSpeed,IdleTime;
	       
	private TableLayout tableLayout;
	private ImageButton menu_button;
	JSONArray arr;
	private LinearLayout Slidmenu, content, Head, SubHead;
	private LinearLayout.LayoutParams contentParams;
	private TranslateAnimation slide;
	private Utils utils;
	private TextView TV_LIST,TV_SUMMARY;
	private TextView view;
	private SimpleGestureFilter detector;

	/**
	 * These hold the values of the last parsed summary element. onPostExecute clears them before
	 * each parse and then copies them into the labels.
	 */
	String stime = "";
	String offtime = "";
	String dtime = "";
	String ontime = "";
	String itime = "";
	String idletime = "";
	String ttime = "";
	String startjourney = "";
	String endjourney = "";
	String mspeed = "";
	String aspeed = "";
	String totalkms = "";
	
	    /**
	     * These are scratch values for the next slide of the menu. menuOpen lets the back key
	     * close an open menu instead of leaving the activity.
	     */
	    int animateFromX;
		int animateToX = 0;
		int marginX;
		boolean menuOpen = false;
		public String result = "";
		public String obj;
		private JSONArray items = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);

		// setViews must run first, because loadSpinnerData and the listeners below use the views
		// it looks up.
		setViews();
		view = new TextView(this);
		loadSpinnerData();

		Report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.getSelectedItem();
			    startDate.getText().toString();
				endDate.getText().toString();
		
				// matches("") is true only for an empty string, so a field holding only spaces
				// passes this check and is sent to the server.
				if (startDate.getText().toString().matches("")) {
					utils.showAlertMessage("OK", "You did not enter a From Date");
				} else if (endDate.getText().toString().matches("")) {
					utils.showAlertMessage("OK", "You did not enter a To Date");
				} else {
					try {
						// SynchReport reads the spinner item and both dates in its field
						// initializers, so they are taken here on the UI thread. If the spinner is
						// empty, getSelectedItem() is null and the toString() call throws during
						// construction. That lands in this catch, which shows "Error" and keeps
						// the table hidden.
						new SynchReport().execute();

					} catch (Exception e) {
						e.printStackTrace();
						utils.showAlertMessage("OK", "Error");
						tableLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Changing vehicle hides the old report and clears both dates so
				// they cannot be reused for the new vehicle. Spinner selection also fires once on
				// initial layout.
				tableLayout.setVisibility(View.GONE);
				startDate.setText("");
				endDate.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Signing out opens LoginActivity and finishes this activity, so the back key does not
		// return to the report.
		switch (item.getItemId()) {
		case R.id.Signout:			
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.finish();

			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Shows a non-cancelable progress dialog, fetches the summary in the background, then updates
	 * the UI in onPostExecute on the main thread.
	 */
	private class SynchReport extends AsyncTask<Void, Void, String> {
		String spinn = spinner.getSelectedItem().toString();
		String Date = startDate.getText().toString();
		String Time = endDate.getText().toString();
		/**
		 * Stays null if the service call throws. That null is what doInBackground returns and what
		 * onPostExecute receives.
		 */
		private String response;
		private JSONArray jarrayRegno;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SummaryReport.this);
			dialog.setMessage("Getting report...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				SoapService sv = new SoapService();
				response = sv.GetSummaryhistory(spinn, Date,Time);
			} catch (Exception e) {
				// The failure is only logged here. The null result then makes result.contains
				// throw in onPostExecute, whose catch shows the connection toast.
				e.printStackTrace();
			}
			return response;
		}



		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any parsing, so it closes even when the reply cannot
			// be read.
			dialog.dismiss();
		try {
				// Range errors come back as plain text, not JSON. They are checked before new
				// JSONObject, which would throw on such text and show the connection toast instead
				// of the server's message.
				if (result.contains("Maximum 31 days")) {
					utils.showAlertMessage("OK", result);
					tableLayout.setVisibility(View.GONE);
				} else if(result.contains("From date can not")){
					utils.showAlertMessage("OK", result);
					tableLayout.setVisibility(View.GONE);
				}
				else{
				 // This parses the response field, which holds the same string as result.
				 JSONObject joObject = new JSONObject(response);
				 
					
					if (joObject.has("error")) {
						String message = joObject.getString("error");
						utils.Toast(message);
					}
			
					else {
					jarrayRegno = joObject.getJSONArray("SummaryReport");
					// Each successful reply replaces the shared Global.lstVehicles with an empty
					// list. Nothing in this loop adds to it.
					Global.lstVehicles = new ArrayList<RegDo>();
					// Each pass overwrites the same activity fields, so only the last element's
					// values reach the labels. They are cleared first, so an empty array leaves the
					// labels empty rather than showing the previous report.
					stime = offtime = dtime = ontime = itime = idletime = ttime = startjourney = endjourney = mspeed = aspeed = totalkms = "";
					for (int i = 0; i < jarrayRegno.length(); i++) {
						JSONObject JSummary = jarrayRegno.getJSONObject(i);						
						// getString throws if any of these keys is missing. The catch below then
						// shows the connection toast, and the labels and table keep their previous
						// state.
						stime = JSummary.getString("stime");
						offtime = JSummary.getString("offtime");
						dtime =JSummary.getString("dtime");
						ontime = JSummary.getString("ontime");
						itime =JSummary.getString("itime");
						idletime =JSummary.getString("idletime");
						ttime =JSummary.getString("ttime");
						startjourney = JSummary.getString("startjourney");
						endjourney = JSummary.getString("endjourney");
						mspeed =JSummary.getString("mspeed");
						aspeed =JSummary.getString("aspeed");
						totalkms =JSummary.getString("totalkms");
					
						
					}				
					
				
				// Labels are filled from these keys: utilization from ttime, driving from dtime,
				// idle from itime and standing from stime. The distance, speed and journey labels
				// follow. offtime, ontime and idletime are parsed but not shown.
				VehicleUtilization.setText(ttime);
				DrivingTime.setText(dtime);
				IdleTime.setText(itime);
				StandingTime.setText(stime);
			
				Distance.setText(totalkms);
				AverageSpeed.setText(aspeed);
				MaxSpeed.setText(mspeed);
				Start.setText(startjourney);
				End.setText(endjourney);
				
				}
				// After an "error" toast the table is hidden, so no earlier report stays on show.
				tableLayout.setVisibility(joObject.has("error") ? View.GONE : View.VISIBLE);
				
		    }
		}
			catch (Exception e) {
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}
		}
	}

	/**
	 * The adapter is backed by Global.lstTotalVehicles, so that list must be filled before this
	 * activity is created. If it is empty, the report button ends in the "Error" alert.
	 */
	private void loadSpinnerData() { // Spinner Drop down elements
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Global.lstTotalVehicles);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);

	}

	/**
	 * Opens the date-time picker dialog. Only its OK button writes the chosen value into
	 * startDate; Cancel and Reset leave the field unchanged.
	 */
	public void button_click(View view) {

		final Dialog mDateTimeDialog = new Dialog(SummaryReport.this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setDateChangedListener(this);

		// OK Action Button
		Button SetDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.SetDateTime);
		SetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// The text is built without zero padding and with two spaces before the time. For
				// example, hour 9 and minute 5 give "...  9:5:00", because getMinute() + ":00" is
				// joined as a string before valueOf.
				String result_string = String.valueOf(mDateTimePicker.getYear())
						+ "/" + mDateTimePicker.getMonth() + "/"
						+ String.valueOf(mDateTimePicker.getDay()) + "  "
						+ String.valueOf(mDateTimePicker.getHour()) + ":"
						+ String.valueOf(mDateTimePicker.getMinute() + ":00");
				startDate.setText(result_string);
				mDateTimeDialog.dismiss();
			}
		});

		// CancelDialog Button
		Button CancelDialog = (Button) mDateTimeDialogView
				.findViewById(R.id.CancelDialog);
		CancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		// Set the reset date button
		Button mResetDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.ResetDateTime);
		mResetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);

		// Display the dialog
		mDateTimeDialog.show();

	}

	/**
	 * A copy of button_click that writes into endDate. The text format must stay the same as in
	 * button_click, since both dates are sent to the server side by side.
	 */
	public void buttonend_click(View view) {

		final Dialog mDateTimeDialog = new Dialog(SummaryReport.this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setDateChangedListener(this);

		// OK Action Button
		Button SetDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.SetDateTime);
		SetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				String result_string = String.valueOf(mDateTimePicker.getYear())
						+ "/" + mDateTimePicker.getMonth() + "/"
						+ String.valueOf(mDateTimePicker.getDay()) + "  "
						+ String.valueOf(mDateTimePicker.getHour()) + ":"
						+ String.valueOf(mDateTimePicker.getMinute() + ":00");
				endDate.setText(result_string);
				mDateTimeDialog.dismiss();
			}
		});

		// CancelDialog Button
		Button CancelDialog = (Button) mDateTimeDialogView
				.findViewById(R.id.CancelDialog);
		CancelDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		// Set the reset date button
		Button mResetDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.ResetDateTime);
		mResetDateTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);

		// Display the dialog
		mDateTimeDialog.show();

	}

	/**
	 * Each picker change is only logged. The date fields change only when OK is pressed in the
	 * dialog.
	 */
	@Override
	public void onDateChanged(Calendar c) {
		Log.e("", c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH)
				+ " " + c.get(Calendar.YEAR));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu by sliding the content left by the menu width, and consumes the
		// key. Otherwise the activity handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuOpen) {
			slideMenuIn(0, -Slidmenu.getLayoutParams().width,
					-Slidmenu.getLayoutParams().width);
			menuOpen = false;
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After the switch, every click also toggles the menu, including clicks that finish the
	 * activity or start TrackHistory.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Back:
			finish();
			break;
		case R.id.vlist:
			finish();
			break;
		case R.id.btnTrackHistory:
			Intent Trackhistory = new Intent(SummaryReport.this,TrackHistory.class);
			startActivity(Trackhistory);
			break;
		
		case R.id.logout:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// A confirmed "Yes" only finishes this activity. Unlike the logout button, it does not
		// open LoginActivity.
		case R.id.exit: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SummaryReport.this);
			alertDialog.setMessage("Do you want to Logout?");
			alertDialog
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
		}
		default:
			break;
		}

		// A margin of minus the menu width means the menu is closed. For example, with a 200-pixel
		// menu, a closed margin of -200 leads to a slide from 0 to 200 and a new margin of 0; an
		// open menu slides from 0 to -200 and gets a margin of -200.
		if (contentParams.leftMargin == -Slidmenu.getLayoutParams().width) {
			animateFromX = 0;
			animateToX = Slidmenu.getLayoutParams().width;
			marginX = 0;
			menuOpen = true;
		} else {
			animateFromX = 0;
			animateToX = -Slidmenu.getLayoutParams().width;
			marginX = -Slidmenu.getLayoutParams().width;
			menuOpen = false;
		}
		slideMenuIn(animateFromX, animateToX, marginX);
	}

	/**
	 * TranslateAnimation deltas are relative to the view's current place, so the slide always
	 * starts from 0. The layout only moves when onAnimationEnd applies marginX.
	 */
	private void slideMenuIn(int animateFromX, int animateToX,
			final int marginX) {
		slide = new TranslateAnimation(animateFromX, animateToX, 0, 0);
		// This determines for how long time the slide is moving

		slide.setDuration(300);
		slide.setFillEnabled(true);
		// this is needed to keep the view information when the view has been
		// moved.
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// empty
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// empty
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// this is needed to "place the menu in a new spot"
				// if I didn't have this, the menu would jump back to where it
				// was placed earlier when open

				contentParams.setMargins(marginX, 0, 0, 0);
				content.setLayoutParams(contentParams);
			}
		});
		// Start animation
		content.startAnimation(slide);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		// A left swipe always runs the close slide, even when the menu is already closed.
		case SimpleGestureFilter.SWIPE_LEFT:
			animateFromX = 0;
			animateToX = -Slidmenu.getLayoutParams().width;
			marginX = -Slidmenu.getLayoutParams().width;
			menuOpen = false;
			slideMenuIn(animateFromX, animateToX, marginX);
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:

			// When the menu is already open, the fields keep the values of the last slide, and
			// slideMenuIn replays that move.
			if (contentParams.leftMargin == -Slidmenu.getLayoutParams().width) {
				animateFromX = 0;
				animateToX = Slidmenu.getLayoutParams().width;
				marginX = 0;
				menuOpen = true;
			}
			slideMenuIn(animateFromX, animateToX, marginX);

			break;

		}
	}

	private void setViews() {

		Report = (Button) findViewById(R.id.btnReport);
		startDate = (EditText)findViewById(R.id.btnstartDate);
		startDate.setClickable(true);		
		endDate = (EditText)findViewById(R.id.btnEndDate);
		endDate.setClickable(true);					
		detector = new SimpleGestureFilter(this, this);
		Slidmenu = (LinearLayout) findViewById(R.id.Slidmenu);
		content = (LinearLayout) findViewById(R.id.content);
		// The content view is made as wide as the screen and shifted left by the menu width, so
		// the menu starts hidden and the content fills the screen.
		contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		contentParams.width = getWindowManager().getDefaultDisplay()
				.getWidth();
		contentParams.leftMargin = -Slidmenu.getLayoutParams().width;
		content.setLayoutParams(contentParams);
		menu_button = (ImageButton) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		vlist = (Button) findViewById(R.id.vlist);
		vlist.setOnClickListener(this);
		back = (Button) findViewById(R.id.Back);
		back.setOnClickListener(this);
		
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		TrackHistory = (Button) findViewById(R.id.btnTrackHistory);
		TrackHistory.setOnClickListener(this);
		VehicleUtilization = (TextView) findViewById(R.id.txtvutilization);
		DrivingTime = (TextView) findViewById(R.id.txtDrivetime);
		IdleTime = (TextView) findViewById(R.id.txtIdleTime);
		StandingTime = (TextView) findViewById(R.id.txtStandingTime);
		Distance = (TextView) findViewById(R.id.txtDistance);
		AverageSpeed = (TextView) findViewById(R.id.txtAverageSpeed);
		MaxSpeed = (TextView) findViewById(R.id.txtMaxSpeed);
		Start = (TextView) findViewById(R.id.txtStartJourney);
		End = (TextView) findViewById(R.id.txtEndJourney);
		
		spinner = (Spinner) findViewById(R.id.SpinnerList);
		tableLayout = (TableLayout) findViewById(R.id.newTable);
		// The table stays hidden until onPostExecute gets a reply without an "error" key.
		tableLayout.setVisibility(View.GONE);
		utils = new Utils(SummaryReport.this);
		TV_LIST = (TextView) findViewById(R.id.tvlist);
		TV_SUMMARY = (TextView) findViewById(R.id.tvsummary);
		// IsAsset is compared as the string "true". When it matches, the list and summary captions
		// say Asset instead of the layout's default text.
		if (Global.IsAsset.equals("true")) {
			vlist.setText("Asset List");
			TV_LIST.setText("Asset List:-");
			TV_SUMMARY.setText("Asset Summary");

		}
		
	}

	/**
	 * Builds a white, 25-size text view from Global.MSG that scrolls from the right edge of the
	 * screen to the left for 15 seconds, restarting forever.
	 */
	private void setView(Context contx) {
		view.setText(Global.MSG);

		view.setTextColor(Color.WHITE);
		view.setTextSize(25);

		Context context = view.getContext();

		// Passing 0 for both specs measures the text at its natural size, which the width and
		// height below depend on.
		view.measure(0, 0); // must call measure!
		float textWidth = view.getMeasuredWidth(); // get width
		float textHeight = view.getMeasuredHeight();
		float Width = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		float fromXDelta = 0.0f;
		view.setLayoutParams(new LinearLayout.LayoutParams((int) textWidth,
				(int) textHeight, 1.0f));
		float toXDelta = 0.0f;
		// For example, on a 480-wide screen, a 300-wide text gives -180, which is negative, so the
		// end point is -480. A 600-wide text gives 120, so the end point is -600, and the text's
		// right end just reaches the left edge.
		toXDelta = ((textWidth - Width) + fromXDelta);
		if (toXDelta < 0)
			toXDelta = 0.0f - Width;
		else
			toXDelta = 0.0f - Width - toXDelta;
		TranslateAnimation mAnimation = new TranslateAnimation(Width, toXDelta,
				0, 0);
		mAnimation.setDuration(15000);
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setRepeatCount(Animation.INFINITE);
		view.setAnimation(mAnimation);

	}

}
