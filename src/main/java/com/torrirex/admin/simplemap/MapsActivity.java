/*
 * Shows tracked vehicles as markers on a Google map, refreshed from a remote service, beside a
 * sliding side menu. onCreate reads the "RegNo" extra and starts synchMap, which calls SoapService
 * off the UI thread, parses the JSON "VehicleMaster" array into the shared Global.lstVehicles
 * list, and then calls setUpMap to redraw every marker from that list. setUpMapIfNeeded also draws
 * from Global.lstVehicles when the map is first obtained, on create and on resume. Tapping the
 * refresh view starts a Timer that re-runs synchMap every 30 seconds while the network is up, and
 * onDestroy cancels it.
 */
package com.torrirex.admin.simplemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vivek.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements  View.OnClickListener {

	private GoogleMap mMap;
	private Utils utils;
	int animateFromX;
	int marginX;
	private ImageView RefreshMap;
	private TextView TV_PageTitle;
	private PolylineOptions polylineOptions;
	private LinearLayout SubHead, Head;
	private List<LatLng> LST_TEST;
	
	private List<String> LST_LATLONG;
	Timer tmrRefresh;

	private String StartingPoing, EndingPoint;
	private LinearLayout  content, Slidmenu;
	private LinearLayout.LayoutParams contentParams;
	private ImageButton  BtnOption,  menu_button;
	MarkerOptions LatLong, StartMarker, EndMarker;
	private TextView view;
	private Button vlist,trackHistory,back,summary,logout;
	private TranslateAnimation slide;
	private String SelRegNo;
	String[] strLatLong;
	private String STR_IGNITION,STR_HOLD_IDLE_POSITION;
	int animateToX = 0;
	boolean menuOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maps);
		setViews();
		// The registration number sent to TrackVehicleByVNo on every fetch; it is null if the
		// starting intent did not carry a "RegNo" extra.
		SelRegNo = getIntent().getStringExtra("RegNo");
		utils = new Utils(this);
		view = new TextView(this);
			// execute returns at once and onPostExecute runs later on the UI thread, so
			// setUpMapIfNeeded below first draws whatever Global.lstVehicles already holds, and
			// the fetched data redraws it afterwards.
			new synchMap().execute();
		setUpMapIfNeeded();
		// This replaces the listener set in setViews, so tapping btnOption opens the options menu
		// and never reaches onClick.
		BtnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	private void setViews() {
	
		Slidmenu = (LinearLayout) findViewById(R.id.Slidmenu);
		content = (LinearLayout) findViewById(R.id.content);
		// The content is made screen-wide and shifted left by the menu's width, so the menu starts
		// hidden; onClick compares leftMargin with this negative width to tell closed from open.
		contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		contentParams.width = getWindowManager().getDefaultDisplay().getWidth();
		contentParams.leftMargin = -Slidmenu.getLayoutParams().width;
		content.setLayoutParams(contentParams);
		menu_button = (ImageButton) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		BtnOption = (ImageButton) findViewById(R.id.btnOption);
		BtnOption.setBackgroundResource(R.drawable.option);
		BtnOption.setOnClickListener(this);

		vlist = (Button) findViewById(R.id.vlist);
		vlist.setOnClickListener(this);
		back = (Button) findViewById(R.id.Back);
		back.setOnClickListener(this);
		summary = (Button) findViewById(R.id.Summary);
		summary.setOnClickListener(this);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		trackHistory = (Button) findViewById(R.id.btnTrackHistory);
		trackHistory.setOnClickListener(this);
		RefreshMap = (ImageView) findViewById(R.id.refreshMap);
		RefreshMap.setOnClickListener(this);
		TV_PageTitle = (TextView) findViewById(R.id.tvPageTitle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is open, Back slides it shut and consumes the event instead of leaving
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuOpen) {
			slideMenuIn(0, -Slidmenu.getLayoutParams().width, -Slidmenu.getLayoutParams().width);

			menuOpen = false;

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg) {

		// Every click lands here, and after the switch the menu toggles for every view, so
		// navigation and refresh taps also open or close it.
		switch (arg.getId())
		{
			case R.id.Back:

				finish();
				break;
			case R.id.vlist:


				startActivity(new Intent(this, VehicleListActivity.class));
				finish();

				break;

			// Unlike the other navigation cases, this one keeps the activity alive, so Back
			// returns to the map.
			case R.id.btnTrackHistory:

				startActivity(new Intent(this, TrackHistory.class));
		
				break;

			case R.id.Summary:


				startActivity(new Intent(this, SummaryReport.class));
				finish();

				break;

			case R.id.logout:

				startActivity(new Intent(this, LoginActivity.class));
				finish();

				break;

			case R.id.refreshMap:

				RefreshData();


				break;

			default:
				break;
		}

		// Example with a menu 200 px wide: closed means leftMargin is -200, so the menu animates 0
		// to 200 and ends with margin 0; otherwise it animates 0 to -200 and ends with margin
		// -200.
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
	 * The translation is only visual, so the listener applies marginX when the 300 ms animation
	 * ends; that margin change is what keeps the layout moved. The animation starts at 0 because
	 * it is relative to where the content currently sits.
	 */
	private void slideMenuIn(final int animateFromX, int animateToX, final int marginX) {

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
				
				contentParams.setMargins(marginX, 0, 0, 0);
				content.setLayoutParams(contentParams);

			}
		});
		content.startAnimation(slide);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gmap_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each map-type item switches mMap's tiles and returns true; ids not listed here go to the
		// superclass.
		switch (item.getItemId()) {

		case R.id.Signout:
			startActivity(new Intent(this,LoginActivity.class));
			finish();

			break;
		case R.id.HYBRID:

			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case R.id.NORMAL:

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case R.id.TERRAIN:

			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case R.id.SATELLITE:

			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void RefreshData() {

		// The Timer calls run on its own thread, so the fetch is posted to the UI thread where
		// AsyncTask is started and its dialog is shown.
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {

							if (utils.isNetConnected()) {
								  new synchMap().execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// A new tap replaces the running timer, so only one keeps fetching.
		if (tmrRefresh != null)
			tmrRefresh.cancel();
		tmrRefresh = new Timer();
		// The first refresh comes 30 seconds after the tap, not immediately, then one every 30
		// seconds.
		tmrRefresh.schedule(doAsynchronousTask, 30000, 30000); // execute in
																// every 30000 ms
	}
	private void setView(Context contx) {
		view.setText(Global.MSG);
		view.setTextColor(Color.WHITE);
		view.setTextSize(25f);
		Context context = view.getContext();
		
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		float textWidth = view.getMeasuredWidth();
		float textHeight = view.getMeasuredHeight();
		final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		final float screenWidth = display.getWidth();
			
		view.setLayoutParams(new LinearLayout.LayoutParams((int) textWidth, (int) textHeight, 1.0f));
		
		float toX ;
	    if( textWidth- (screenWidth-0.0f)<0)
	    	toX  =0.0f-screenWidth;
	    else
	    toX = 0.0f - screenWidth - (textWidth - (screenWidth-0.0f));
	  
	    Animation  mAnimation = new TranslateAnimation(screenWidth, toX, 0, 0);
		mAnimation.setDuration(15000);
		mAnimation.setRepeatMode(TranslateAnimation.RESTART);
		mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		view.setAnimation(mAnimation);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further scheduled fetches from starting once the activity is gone.
		if (tmrRefresh != null)
			tmrRefresh.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play
	 * services APK is correctly installed) and the map has not already been
	 * instantiated.. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * If it isn't installed {@link SupportMapFragment} (and
	 * {@link com.google.android.gms.maps.MapView
	 * MapView}) will show a prompt for the user to install/update the Google
	 * Play services APK on their device.
	 * <p>
	 * A user can return to this FragmentActivity after following the prompt and
	 * correctly installing/updating/enabling the Google Play services. Since
	 * the FragmentActivity may not have been completely destroyed during this
	 * process (it is likely that it would only be stopped or paused),
	 * {@link #onCreate(Bundle)} may not be called again so we should call this
	 * method in {@link #onResume()} to guarantee that it will be called.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera. In this case, we add a marker for each tracked vehicle.
	 * <p>
	 * This should only be called when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {

		// Clearing first means each refresh replaces the markers instead of adding duplicates on
		// top of the old ones.
		mMap.clear();

		

		for (int i = 0; i < Global.lstVehicles.size(); i++) {

			// Coordinates arrive as strings; a non-numeric value throws NumberFormatException,
			// which is caught only when this runs from onPostExecute.
			double lat = Double.parseDouble(Global.lstVehicles.get(i).getLatitude());
			double lng = Double.parseDouble(Global.lstVehicles.get(i).getLongitude());

			LatLng currentLoc = new LatLng(lat, lng);
			

			String lastLocation = Global.lstVehicles.get(i).getAddress();

			String ignition = Global.lstVehicles.get(i).getIgnition();

			
			

			
			MarkerOptions mrkLat = new MarkerOptions().title(Global.lstVehicles.get(i).getRegistrationNo()).position(currentLoc)
					.snippet(lastLocation);
			
			// The value is lower-cased and trimmed, so " ON " gets the green icon, and every other
			// value gets red.
			if ( ignition.toLowerCase().trim().equals("on")){
				
				mrkLat.icon(BitmapDescriptorFactory.fromResource(R.drawable.green));
			}
			else{
				mrkLat.icon(BitmapDescriptorFactory.fromResource(R.drawable.red));
			}
			
			mMap.addMarker(mrkLat);
			
			
			// The camera moves for each vehicle in turn, so it ends centred on the last one in the
			// list at zoom 13; with an empty list the camera is not moved.
			mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(13));

		}
		
		

	}

	/**
	 * One fetch and redraw cycle: a blocking dialog in onPreExecute, the network call in
	 * doInBackground, then parsing and drawing in onPostExecute on the UI thread.
	 */
	private class synchMap extends AsyncTask<Void, Void, Void> {

		private String response;
		private ProgressDialog dialog;
	
		private JSONArray jarrayVdetails;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MapsActivity.this);
			dialog.setMessage("Wait for new location...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// If the call throws, the exception is only printed and response stays null, so
				// onPostExecute fails to parse it and shows the connection-error toast.
				response = new SoapService().TrackVehicleByVNo(SelRegNo);

			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				JSONObject joObject = new JSONObject(response);

				

				// A response with an "error" key is treated as a server-side failure: its message
				// is shown and the vehicle list is left unchanged.
				if (joObject.has("error")) {
					dialog.dismiss();
					String message = joObject.getString("error");
					utils.Toast(message);
				} else {
					jarrayVdetails = joObject.getJSONArray("VehicleMaster");
					// The shared list is replaced before parsing, so a failure partway through
					// leaves it holding only the entries read so far.
					Global.lstVehicles = new ArrayList<RegDo>();
					
					for (int i = 0; i < jarrayVdetails.length(); i++) {

						JSONObject JVdetails = jarrayVdetails.getJSONObject(i);

						// getString throws when a key is missing, which aborts the whole parse
						// into the catch, so every entry must carry all twelve fields.
						String trackername = JVdetails.getString("trackername");
						String Regnum = JVdetails.getString("RegNo");
						String Companyname = JVdetails.getString("Companyname");
						String dlat = JVdetails.getString("dlat");
						String dlong = JVdetails.getString("dlong");
						String mydatetime = JVdetails.getString("mydatetime");
						String BatteryBackup = JVdetails.getString("BatteryBackup");
						String speed = JVdetails.getString("speed");
						String ignition = JVdetails.getString("ignition");
						String LastPacketReceived = JVdetails.getString("LastPacketReceived");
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
}
					// setUpMap redraws from the newly filled Global.lstVehicles, so the map
					// reflects this response only after the loop completes.
					setUpMap();
					Toast.makeText(MapsActivity.this, "updates successfully",Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
		
				
				
			}
			// Dismissing here closes the dialog on every path, whether parsing succeeded, the
			// server reported an error, or an exception was caught.
			dialog.dismiss();
		}

		

	}

}
