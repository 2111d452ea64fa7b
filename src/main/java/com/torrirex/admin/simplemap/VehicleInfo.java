/*
 * Shows the latest tracking details for one vehicle or asset, whose registration number arrives in
 * the launching intent under "RegNo". onCreate binds views through setViews and then starts
 * SynchVehicleInfo. That task calls the SOAP service off the UI thread, parses the "VehicleMaster"
 * JSON array into RegDo objects kept in Global.lstVehicles, and fills the labels; the refresh
 * button runs the same fetch again. A left slide menu is moved by the menu and side buttons,
 * swipes from SimpleGestureFilter and the Back key, all sharing contentParams and menuOpen. When
 * Global.IsAsset is "true", SetIntervalDialog sends a reporting interval for the tracker id
 * currently shown.
 */
package com.torrirex.admin.simplemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.vivek.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleInfo extends Activity implements View.OnClickListener,
		SimpleGestureFilter.SimpleGestureListener {
	/**
	 * Layout params of the content panel. Its leftMargin encodes the menu state: minus the menu
	 * width means closed and 0 means open, and onClick and onSwipe read it to decide which way to
	 * slide.
	 */
	private LinearLayout.LayoutParams contentParams;
	private TranslateAnimation slide;
	private LinearLayout content;
	private Button vlist, trackHistory, back, logout, summary;
	private ImageButton menu_button;
	private LinearLayout Slidmenu, Head, SubHead;
	/**
	 * Arguments of the last menu slide, kept as fields; a right swipe while the menu is already
	 * open reuses whatever values are left here from the previous call.
	 */
	int animateFromX, animateToX, marginX;
	private TextView TrackerId, date, Speed, Ignition, Location, CompanyName,
			TV_HEADER, GPSState, LastPktReceived;
	private SimpleGestureFilter detector;
	private Button btnSetInterval,btnGoogleMap;
	private TextView view;
	private String strTest;
	/**
	 * SelRegNo comes from the intent in setViews and is used both by the fetch and by the map
	 * button.
	 */
	String SelRegNo, Details;
	protected LocationManager locationManager;
	private Utils utils;
	public String obj, result;

	TableRow tblRowBattery;

	TextView txtBattery;

	String trackername = "", RegNo = "", Companyname = "", dlat = "",
			dlong = "", mydatetime = "", BatteryBackup = "", speed = "",
			ignition = "", LastPacketReceived = "", bGPS = "", Address = "";
	RegDo rdo = new RegDo();
	private JSONArray items = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_vehicle_info);

		setViews();
		utils = new Utils(VehicleInfo.this);
		view = new TextView(VehicleInfo.this);

		// The fetch starts before onCreate finishes, but its onPostExecute runs later on the UI
		// thread, so the labels bound in setViews are ready by then.
		new SynchVehicleInfo().execute();

		if (Global.IsAsset.equals("true")) {
			btnSetInterval.setVisibility(View.VISIBLE);
		} else {
			btnSetInterval.setVisibility(View.GONE);
		}

		findViewById(R.id.refreshVinfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new SynchVehicleInfo().execute();

					}
				});
		
		btnGoogleMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent _intent = new Intent(VehicleInfo.this, MapsActivity.class);
					// The map screen gets an empty history array, so the extra is present but
					// holds no points, alongside the selected registration number.
					String[] str = {};
					_intent.putExtra("TRACK_HISTORY", str);
					_intent.putExtra("RegNo", SelRegNo);
					startActivity(_intent);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Binds views and listeners in one try block, so a failure at any step leaves the later fields
	 * null and is only printed.
	 */
	private void setViews() {
		try {

			detector = new SimpleGestureFilter(this, this);

			btnGoogleMap = (Button)findViewById(R.id.btngmap);
			btnSetInterval = (Button) findViewById(R.id.btnSetInterval);
			btnSetInterval.setOnClickListener(this);

			// LinearLayout Slide menu Layouts
			Slidmenu = (LinearLayout) findViewById(R.id.Slidmenu);
			content = (LinearLayout) findViewById(R.id.content);
			contentParams = (LinearLayout.LayoutParams) content
					.getLayoutParams();
			// Content is made as wide as the display and pushed left by the menu width, which
			// hides the menu; a 240 px menu gives leftMargin -240, the closed state that onClick
			// tests for.
			contentParams.width = getWindowManager().getDefaultDisplay()
					.getWidth();
			contentParams.leftMargin = -Slidmenu.getLayoutParams().width;
			content.setLayoutParams(contentParams);

			// Button For Slide Menu
			menu_button = (ImageButton) findViewById(R.id.menu_button);
			menu_button.setOnClickListener(this);

			// Buttons in Side Menu
			vlist = (Button) findViewById(R.id.vlist);
			vlist.setOnClickListener(this);
			back = (Button) findViewById(R.id.Back);
			back.setOnClickListener(this);
			summary = (Button) findViewById(R.id.Summary);
			summary.setOnClickListener(this);
			trackHistory = (Button) findViewById(R.id.btnTrackHistory);
			trackHistory.setOnClickListener(this);
			logout = (Button) findViewById(R.id.logout);
			logout.setOnClickListener(this);

			TextView txt = (TextView) findViewById(R.id.txtNumber);
			// Read here, before the fetch's background step runs, because doInBackground sends
			// SelRegNo to the service.
			SelRegNo = getIntent().getStringExtra("RegNo");
			txt.setText(SelRegNo);

			TrackerId = (TextView) findViewById(R.id.txtTrackerId);
			date = (TextView) findViewById(R.id.txtdate);
			Speed = (TextView) findViewById(R.id.txtSpeed);
			Ignition = (TextView) findViewById(R.id.txtIgnition);
			Location = (TextView) findViewById(R.id.txtLocation);
			CompanyName = (TextView) findViewById(R.id.txtCompanyName);
			TV_HEADER = (TextView) findViewById(R.id.tv_Header);
			GPSState = (TextView) findViewById(R.id.txtGpsState);
			LastPktReceived = (TextView) findViewById(R.id.txtLastPktReceived);

			tblRowBattery = (TableRow) findViewById(R.id.tblRowBattery);
			txtBattery = (TextView) findViewById(R.id.txtBattery);

			// Asset mode relabels the header and the list button, and only this branch makes the
			// battery row visible.
			if (Global.IsAsset.equals("true")) {
				TV_HEADER.setText("Latest Asset Info");
				vlist.setText("Asset List");

				tblRowBattery.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When Back button Press action performed on slide menu
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu instead of leaving the screen: it slides by minus the menu
		// width and leaves the margin at that value, the closed state.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && menuOpen == true) {
			slideMenuIn(0, -Slidmenu.getLayoutParams().width,
					-Slidmenu.getLayoutParams().width);
			menuOpen = false;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Mirrors the margin state for the Back key; each branch that changes the margin sets it too.
	 */
	boolean menuOpen = false;

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Every case except btnSetInterval falls through to the menu toggle below, so tapping
		// Summary or Track History also slides the menu; only the interval button returns early.
		switch (v.getId()) {
		case R.id.menu_button:
			break;
		case R.id.vlist:

			finish();
			break;
		case R.id.Back:
			finish();
			break;

		case R.id.btnTrackHistory:
			Intent ii = new Intent(VehicleInfo.this, TrackHistory.class);
			startActivity(ii);
			break;
		case R.id.Summary:
			Intent intentSummary = new Intent(VehicleInfo.this,
					SummaryReport.class);
			startActivity(intentSummary);
			break;
		case R.id.logout:

			Intent toAnotherActivity = new Intent(VehicleInfo.this,
					LoginActivity.class);
			// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
			// activities above it are finished.
			toAnotherActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toAnotherActivity);

			break;
		case R.id.btnSetInterval:
			SetIntervalDialog settingInterval = new SetIntervalDialog(
					VehicleInfo.this, TrackerId.getText().toString());
			settingInterval.show();
			return;

		default:
			break;
		}

		// Toggles the menu. Closed (margin equals minus width) animates right by the width and
		// ends at margin 0; otherwise it animates left by the width and ends at minus the width.
		// With a 240 px menu and the menu closed: slide 0 to 240, then margin 0.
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
	 * The translation only moves the content on screen for 300 ms; the real margin changes in
	 * onAnimationEnd, so leftMargin checks made during the slide still see the old state.
	 */
	private void slideMenuIn(int animateFromX, int animateToX, int marginX) {
		slide = new TranslateAnimation(animateFromX, animateToX, 0, 0);
		slide.setDuration(300);
		slide.setFillEnabled(true);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// setMargins also resets the top, right and bottom margins to 0, and reapplying
				// the params makes the layout match where the animation ended.
				contentParams.setMargins(marginX, 0, 0, 0);
				content.setLayoutParams(contentParams);
			}
		});
		content.startAnimation(slide);
	}

	/**
	 * slide menu Swipe Right Left
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture detector first and then through normal dispatch; the
		// detector's result is ignored, so child views still get each event.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		case SimpleGestureFilter.SWIPE_RIGHT:
			if (contentParams.leftMargin == -Slidmenu.getLayoutParams().width) {
				animateFromX = 0;
				animateToX = Slidmenu.getLayoutParams().width;
				marginX = 0;
				menuOpen = true;
			}
			slideMenuIn(animateFromX, animateToX, marginX);
			break;
		// A left swipe always closes the menu, without checking the current margin.
		case SimpleGestureFilter.SWIPE_LEFT:
			animateFromX = 0;
			animateToX = -Slidmenu.getLayoutParams().width;
			marginX = -Slidmenu.getLayoutParams().width;
			menuOpen = false;
			slideMenuIn(animateFromX, animateToX, marginX);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Signout is handled here: it opens the login screen and finishes this activity; any
		// other item goes to the superclass.
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.Signout:
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
			handled = true;
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * @param ctx
	 *            Context Fetch the current context
	 * @param lat
	 *            Double Latitude of the place
	 * @param lng
	 *            Double Longitude of the place
	 * @return List<Address> this is address list
	 */
	public List<Address> getGeocoderAddress(Context ctx, Double lat, Double lng) {
		// Returns null when either coordinate is exactly 0.0, because no query is made then. It
		// also returns null on IOException or on any other exception, the latter logged. Otherwise
		// it returns the geocoder's list of at most one result, which may be empty.
		List<Address> addresses = null;

		Geocoder geocoder = new Geocoder(ctx.getApplicationContext(),
				Locale.getDefault());

		try {
			/* Return 1 address, based on lat and long details. */
			if (lat != 0.0 && lng != 0.0)
				addresses = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			Log.e("Error : Geocoder", "Impossible to connect to Geocoder", e);
		}
		return addresses;
	}

	/**
	 * @param ctx
	 *            Context Fetch the current context
	 * @param lat
	 *            Double Latitude of the place
	 * @param lng
	 *            Double Longitude of the place
	 * @return String address line merged with locality, or empty
	 */
	public String getAddressLine(Context ctx, Double lat, Double lng) {
		// Yields "" for a zero coordinate or no result. Otherwise it joins the first address line
		// and the locality with no separator between them.
		String fullAdd = "";

		if (lat != 0.0 && lng != 0.0) {

			Address address = null;

			List<Address> addresses = getGeocoderAddress(ctx, lat, lng);

			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
				/* Get merged address "address line" and "locality" details. */
				fullAdd = address.getAddressLine(0) + address.getLocality();
			} else {
				fullAdd = "";
			}

		}
		return fullAdd;
	}

	/**
	 * Builds a scrolling marquee on the shared TextView view from Global.MSG. measure(0, 0) gives
	 * the text its unconstrained natural size, and the layout params fix the view to exactly that
	 * size.
	 */
	private void setView(Context contx) {
		view.setText(Global.MSG);
		view.setTextColor(Color.WHITE);
		view.setTextSize(25);

		Context mContext = view.getContext();
		view.measure(0, 0);
		float txtWidth = view.getMeasuredWidth();
		float txtHeight = view.getMeasuredHeight();
		float deviceWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) txtWidth, (int) txtHeight);
		lp.weight = 1.0f;
		view.setLayoutParams(lp);
		// overflow is how far the text overflows the screen. Text 600 wide on a 1080 screen gives
		// -480 and ends at -1080; text 1500 wide gives 420 and ends at -1500, so the whole string
		// scrolls off the left.
		float overflow = txtWidth - (deviceWidth - 0);
		float endXValue;
		if (overflow < 0) {
			endXValue = 0 - deviceWidth;
		} else {
			endXValue = 0 - deviceWidth - overflow;
		}

		// Starts one screen width to the right, off the right edge, and scrolls to endXValue over
		// 15 seconds, restarting from the start forever.
		TranslateAnimation mAnimation = new TranslateAnimation(deviceWidth, // fromXDelta
				endXValue, // toXDelta
				0, // fromYDelta
				0); // toYDelta
		mAnimation.setDuration(15000);
		mAnimation.setRepeatMode(TranslateAnimation.RESTART);
		mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		view.setAnimation(mAnimation);

	}

	/**
	 * Dialog for choosing a reporting interval. lstDisplay and lstBackData are parallel lists: the
	 * label at index i is shown and the seconds at the same index are sent, so "2 Min" at index 2
	 * sends "120".
	 */
	class SetIntervalDialog extends Dialog implements View.OnClickListener {

		public Activity activity;
		public Dialog dialog;
		public Spinner spiSetInterval;
		private Button btnOk, btnCancel;
		private ProgressBar PB_PROCESS;
		private String SelectedInterval;
		private String TrackerId;
		private List<String> lstDisplay;
		private List<String> lstBackData;
		SoapService soap;

		public SetIntervalDialog(Activity a, String trackerId) {
			super(a);
			this.activity = a;
			soap = new SoapService();
			this.TrackerId = trackerId;
			lstDisplay = new ArrayList<String>();
			lstBackData = new ArrayList<String>();

			lstDisplay.add("30 Sec");
			lstDisplay.add("60 Sec");
			lstDisplay.add("2 Min");
			lstDisplay.add("3 Min");
			lstDisplay.add("5 Min");
			lstDisplay.add("10 Min");
			lstDisplay.add("20 Min");
			lstDisplay.add("30 Min");
			lstDisplay.add("45 Min");
			lstDisplay.add("60 Min");
			lstDisplay.add("90 Min");
			lstDisplay.add("120 Min");
			lstDisplay.add("150 Min");

			lstBackData.add("30");
			lstBackData.add("60");
			lstBackData.add("120");
			lstBackData.add("180");
			lstBackData.add("300");
			lstBackData.add("600");
			lstBackData.add("1200");
			lstBackData.add("1800");
			lstBackData.add("2700");
			lstBackData.add("3600");
			lstBackData.add("5400");
			lstBackData.add("7200");
			lstBackData.add("9000");

		}

		/**
		 * OK sends the selected interval in the background and Cancel closes the dialog without
		 * sending.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk:
				new syncSendInterval().execute();
				break;
			case R.id.btnCancel:
				dismiss();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature has to be requested before setContentView, or the window feature
			// cannot be changed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.setassest_interval);

			btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(this);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(this);
			PB_PROCESS = (ProgressBar) findViewById(R.id.progressBar);

			spiSetInterval = (Spinner) findViewById(R.id.spiInterval);

			ArrayAdapter<String> adapterTrackmile = new ArrayAdapter<String>(
					activity, android.R.layout.simple_spinner_dropdown_item,
					lstDisplay);
			spiSetInterval.setAdapter(adapterTrackmile);
			spiSetInterval
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View selectedItemView, int position, long id) {

							// Maps the spinner position to the seconds value in the parallel list;
							// SelectedInterval stays null until this callback runs.
							SelectedInterval = lstBackData.get(position);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
						}

					});
		}

		/**
		 * Shows the progress bar and calls callSetInterval with the tracker id and the seconds
		 * string. Only a reply exactly equal to "Successfully" counts as success; any other reply,
		 * or null after an exception, shows the server error toast. The dialog closes in both
		 * cases.
		 */
		private class syncSendInterval extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				PB_PROCESS.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String replyObj = null;

				try {
					replyObj = soap.callSetInterval(TrackerId,
							SelectedInterval);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return replyObj;
			}

			@Override
			protected void onPostExecute(String replyObj) {
				super.onPostExecute(replyObj);

				PB_PROCESS.setVisibility(View.GONE);

				if (replyObj != null && replyObj.equals("Successfully")) {
					try {
						Toast.makeText(activity, "Successfully changed..!!",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(activity, "Server error..!!",
							Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}

		}

	}

	/**
	 * Fetches the vehicle details behind a non-cancelable progress dialog and writes the result
	 * into Global.lstVehicles and the labels.
	 */
	private class SynchVehicleInfo extends AsyncTask<Void, Void, String> {

		private String response;
		private ProgressDialog dialog;
		private JSONArray jarrayVdetails;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(VehicleInfo.this);
			dialog.setMessage("Wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				SoapService service = new SoapService();
				// An exception leaves response null; parsing null in onPostExecute then throws
				// into the catch that shows the connection toast.
				response = service.TrackVehicleByVNo(SelRegNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				// Parses the response field, which holds the same value as the result parameter. A
				// top-level "error" key means the server message is shown as a toast instead of
				// the details.
				JSONObject joObject = new JSONObject(response);
				if (joObject.has("error")) {
					dialog.dismiss();
					String message = joObject.getString("error");
					utils.Toast(message);
				} else {
					jarrayVdetails = joObject
							.getJSONArray("VehicleMaster");
					// A new list replaces the old one on every fetch. Each element overwrites the
					// same labels, so after the loop they show the last vehicle.
					Global.lstVehicles = new ArrayList<RegDo>();
					// loop for getting Current Location Details
					for (int i = 0; i < jarrayVdetails.length(); i++) {
						JSONObject JVdetails = jarrayVdetails.getJSONObject(i);
						// Variables
						String trackername = JVdetails
								.getString("trackername");
						String Regnum = JVdetails
								.getString("RegNo");
						String Companyname = JVdetails
								.getString("Companyname");
						String dlat = JVdetails
								.getString("dlat");
						String dlong = JVdetails
								.getString("dlong");
						String mydatetime = JVdetails
								.getString("mydatetime");
						String BatteryBackup = JVdetails
								.getString("BatteryBackup");
						String speed = JVdetails.getString("speed");

						String ignition = JVdetails
								.getString("ignition");

						String LastPacketReceived = JVdetails
								.getString("LastPacketReceived");
						String bGPS = JVdetails.getString("bGPS");
						String Address = JVdetails.getString("Address");

						RegDo VObj = new RegDo();
						VObj.setTrackername(trackername);
						VObj.setRegistrationNo(Regnum);
						VObj.setCompanyname(Companyname);
						VObj.setLatitude(dlat);
						VObj.setLongitude(dlong);
						VObj.setDateTime(mydatetime);
						VObj.setBattryBackup(BatteryBackup);
						VObj.setSpeed(speed);
						VObj.setIgnition(ignition);

						VObj.setLastPacketReceived(LastPacketReceived);
						VObj.setBGPS(bGPS);
						VObj.setAddress(Address);
						Global.lstVehicles.add(VObj);

						TrackerId.setText(VObj.getTrackername());
						date.setText(VObj.getDateTime());
						Speed.setText(VObj.getSpeed());
						Ignition.setText(VObj.getIgnition());
						GPSState.setText(VObj.getBGPS());
						LastPktReceived.setText(VObj
								.getLastPacketReceived());

						// Only an empty server address triggers geocoding; coordinates that are
						// not numbers throw in Double.valueOf and leave the address empty. The
						// geocoder may go to the network, so it runs off the UI thread and the
						// address is shown when it arrives.
						if (Address.equals("")) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// Fall back to a geocoded address when the server sends none
										final String line = getAddressLine(
												VehicleInfo.this,
												Double.valueOf(VObj.getLatitude()),
												Double.valueOf(VObj.getLongitude()));
										// The geocoder result is applied on the UI thread because
										// views and the shared list are only touched there.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												VObj.setAddress(line);
												// The label shows the last vehicle of the latest fetch.
												List<RegDo> list = Global.lstVehicles;
												// The check compares references, so a late result
												// for an earlier vehicle, or one from an older fetch
												// whose list was replaced, updates only its RegDo
												// and not the label.
												if (!list.isEmpty() && list.get(list.size() - 1) == VObj)
													Location.setText(line);
											}
										});
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}).start();
						}

						// For an empty server address this shows "" until the geocoding thread
						// replaces it.
						Location.setText(VObj.getAddress());
						CompanyName.setText(VObj.getCompanyname());
						txtBattery.setText(VObj.getBattryBackup());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or field error, including a null response, ends here with the same
				// connection message.
				utils.Toast("Internet Connection error..!!");
			}

			// The progress dialog is dismissed here on every path, including after the error
			// branch has already dismissed it.
			dialog.dismiss();

		}

	}
	
	
}
