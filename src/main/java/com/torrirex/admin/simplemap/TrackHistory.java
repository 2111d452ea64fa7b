/*
 * Lets the user pick a vehicle from a spinner, choose start and end date-times in picker dialogs
 * and type an interval in minutes, then opens a map screen with those values. The track button
 * checks the fields and the date gap, and sends the registration, both raw date texts and the
 * interval in seconds as Intent extras. A side menu is shown by sliding the content layout
 * sideways. Every touch is routed through a gesture filter, so swipes, the menu buttons and the
 * back key all move the menu through the shared fields animateFromX, animateToX, marginX and
 * menuOpen. Two AsyncTask inner classes call SoapService, parse its JSON reply, and either fill
 * the spinner or hand a track history to MapsActivity.
 */
package com.torrirex.admin.simplemap;

import DateTimePicker.DateTimePicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.vivek.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/* * Track Vehicle History fetches data of particular day or time interval of a specific vehicle*/
public class TrackHistory extends Activity implements DateTimePicker.DateWatcher,View.OnClickListener,SimpleGestureFilter.SimpleGestureListener
{
	/*Initializing Layout Variables*/
	private LinearLayout Head,SubHead,content,Slidmenu;
	private ImageButton menu_button;
	private Button logout,back,TRACK_HISTORY,vlist;
	public String obj;
	private EditText startDate; 
	private EditText endDate; 
	private EditText interval;
	/**
	 * Receives every touch from dispatchTouchEvent and calls back onSwipe when it sees a swipe.
	 */
	private SimpleGestureFilter detector;
	/**
	 * Layout params of the content panel. A leftMargin equal to minus the menu width means the
	 * menu is closed, and 0 means it is open.
	 */
	private LinearLayout.LayoutParams contentParams;
	JSONArray arr; 
	/**
	 * Hold the last slide's start offset and final margin. onSwipe reuses them unchanged when a
	 * right swipe finds the menu already open.
	 */
	int animateFromX,marginX;
	private TextView view,TV_LIST;
	int animateToX = 0;
	/**
	 * Set by every slide path; onKeyDown reads it to decide whether back closes the menu.
	 */
	boolean menuOpen = false;
	private TranslateAnimation slide;
	private Spinner spinner; 
	public String result="";
	private JSONArray items = new JSONArray();
	private Utils utils;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackhistory);
		// Must run before loadSpinnerData and before listeners are attached, because it looks up
		// spinner, TRACK_HISTORY and the date fields.
		setViews();
		loadSpinnerData();
		view = new TextView(this);
		
		TRACK_HISTORY.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String spinn = spinner.getSelectedItem().toString();
				String Date=startDate.getText().toString();
				String Time=endDate.getText().toString();

				// Checks run in order, and only the first failing one shows an alert. matches("")
				// is true only for empty text, so whitespace-only text gets past these checks and
				// fails later in parsing.
				if(startDate.getText().toString().matches("")){
					utils.showAlertMessage("OK", "You did not enter a From Date");
				}else if(endDate.getText().toString().matches("")){
					utils.showAlertMessage("OK", "You did not enter a To Date");
				}else if(interval.getText().toString().matches("")){
					utils.showAlertMessage("OK","Please insert Interval Time");
				}else if(startDate.getText().toString().trim().equals(endDate.getText().toString().trim())){
					utils.showAlertMessage("OK", "Please insert different start and end date time");
				}else{
					
					try {
						// A text that fails to parse with this pattern throws and ends in the
						// catch below with a plain "Error" alert.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date startdate = dateFormat.parse(startDate.getText().toString().trim());
						Date enddate = dateFormat.parse(endDate.getText().toString().trim());

						Calendar _Startcal = Calendar.getInstance();
						Calendar _Endcal = Calendar.getInstance();
						_Startcal.setTime(startdate);
						_Endcal.setTime(enddate);

						// The gap is truncated to whole days. For example, 6 days 23 hours gives 6
						// and passes, while exactly 7 days gives 7 and is rejected. An end before
						// the start is rejected, even when it truncates to 0.
						long days = (_Endcal.getTimeInMillis() - _Startcal.getTimeInMillis()) / (1000 * 60 * 60 * 24);

						if(days<=6 && !enddate.before(startdate)){

							Intent _intent = new Intent(TrackHistory.this,MapTrack.class);
							// Non-numeric interval text throws NumberFormatException, which is
							// caught below. Minutes become seconds, for example 5 becomes "300".
							int minutes = Integer.valueOf(interval.getText().toString().trim());
							String Intervals = String.valueOf(minutes * 60);
							_intent.putExtra("RegNo", spinner.getSelectedItem().toString());
							// The extras carry the untrimmed field texts, not the parsed dates:
							// "Date" holds the start text and "Time" holds the end text.
							_intent.putExtra("Date",startDate.getText().toString());
							_intent.putExtra("Time",endDate.getText().toString());
							_intent.putExtra("Interval",Intervals);
							startActivity(_intent);	

						}else{
							utils.showAlertMessage("OK","Please insert valid Date Gap");
						}

					} catch (Exception e) {
						e.printStackTrace();
						utils.showAlertMessage("OK","Error");
					}


				}
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{	
				// Each selection callback clears both dates, so a new vehicle needs new dates. The
				// interval is kept.
				startDate.setText("");
				endDate.setText("");

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{				
			}		
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result;
		switch (item.getItemId())
		{
		// Opens the login screen and finishes this activity, so back does not return here.
		case R.id.Signout:
			Intent _GetIntent = new Intent(TrackHistory.this,LoginActivity.class);
			startActivity(_GetIntent);
			finish();
			result = true;
			break;
		default:
			result=super.onOptionsItemSelected(item);
			break; 
		}
		return result;
	}
	/*Loads list of vehicles in the spinner*/
	private void loadSpinnerData()
	{
		// The vehicle list comes from Global.lstTotalVehicles as it stands when onCreate runs.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Global.lstTotalVehicles);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Builds a new date-time dialog on each call. Set writes the picked value into startDate,
	 * Cancel closes it without changes, and Reset only resets the picker.
	 */
	public void button_click(View view) 
	{
		final Dialog mDateTimeDialog = new Dialog(TrackHistory.this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout)getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setDateChangedListener(this);
		Button setDateTime = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
		setDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// Builds year/month/day, two spaces, then hour:minute:00, with no zero padding.
				// For example, hour 9 and minute 5 give "9:5:00". The track button later parses
				// this text.
				String result_string=String.valueOf(mDateTimePicker.getYear()+"/"+mDateTimePicker.getMonth()+"/"+mDateTimePicker.getDay()+" "+" "+mDateTimePicker.getHour()+":"+mDateTimePicker.getMinute()+":"+"00");
				startDate.setText(result_string);
				mDateTimeDialog.dismiss();
			}
		});
		Button cancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
		cancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});
		Button resetDateTime = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		resetDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();

	}

	/**
	 * Same dialog as button_click, but Set writes into endDate.
	 */
	public void buttonend_click(View view) 
	{
		final Dialog mDateTimeDialog = new Dialog(TrackHistory.this);
		final RelativeLayout mDateTimeDialogView = (RelativeLayout)getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		mDateTimePicker.setDateChangedListener(this);
		Button setDateTime = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
		setDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				String result_string=String.valueOf(mDateTimePicker.getYear()+"/"+mDateTimePicker.getMonth()+"/"+mDateTimePicker.getDay()+" "+" "+mDateTimePicker.getHour()+":"+mDateTimePicker.getMinute()+":"+"00");
				endDate.setText(result_string);
				mDateTimeDialog.dismiss();
			}
		});
		Button cancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
		cancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});
		Button resetDateTime = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		resetDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.reset();
			}
		});

		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();

	}

	@Override
	public void onSwipe(int direction) {

		// A swipe left always closes the menu. A swipe right only recomputes targets when the
		// content sits at the closed margin. Otherwise it replays the slide with the previous field
		// values.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_LEFT:
			// close the menu
			animateFromX = 0; 
			// Offsets are read from the menu's current layout width. A width of 200 slides the
			// content by -200 and parks it at margin -200.
			animateToX = - Slidmenu.getLayoutParams().width;
			marginX = - Slidmenu.getLayoutParams().width; 
			menuOpen = false;
			slideMenuIn(animateFromX, animateToX, marginX);
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			// open the menu if it is closed
			if(contentParams.leftMargin == - Slidmenu.getLayoutParams().width ) {
				animateFromX = 0; 
				animateToX = Slidmenu.getLayoutParams().width;
				marginX = 0;
				menuOpen = true;
			}
			slideMenuIn(animateFromX, animateToX, marginX);
			break;
		}
	}

	/*Contains key Initializations*/
	private void setViews()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		TRACK_HISTORY = (Button) findViewById(R.id.btnTrackHistory);
		startDate = (EditText) findViewById(R.id.btnstartDate);
		startDate.setClickable(true);
		endDate = (EditText) findViewById(R.id.btnEndDate);
		endDate.setClickable(true);
		interval = (EditText) findViewById(R.id.etInterval);
		// The activity is passed both as context and as the listener that receives onSwipe.
		detector = new SimpleGestureFilter(this,this);
		Slidmenu = (LinearLayout)findViewById(R.id.Slidmenu);
		content = (LinearLayout)findViewById(R.id.content);
		contentParams = (LinearLayout.LayoutParams)content.getLayoutParams();
		// The content is made as wide as the display and shifted left by the menu width, so the
		// menu starts hidden off-screen, closed.
		contentParams.width = getWindowManager().getDefaultDisplay().getWidth();
		contentParams.leftMargin = - Slidmenu.getLayoutParams().width;
		content.setLayoutParams(contentParams);
		menu_button = (ImageButton) findViewById(R.id.menu_button);
		menu_button.setOnClickListener(this);
		vlist = (Button) findViewById(R.id.vlist);
		vlist.setOnClickListener(this);
		back = (Button) findViewById(R.id.Back);
		back.setOnClickListener(this);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		spinner=(Spinner) findViewById(R.id.SpinnerList);
		utils = new Utils(TrackHistory.this);
		TV_LIST = (TextView) findViewById(R.id.tvlist);
		
		// The string "true" switches the list button and label text to the asset wording.
		if(Global.IsAsset.equals("true")){
			
			vlist.setText("Asset List");
			TV_LIST.setText("Asset List:-");
		}

	}

	@Override
	public void onDateChanged(Calendar c) {
		// Only logs picker changes. Fields change only when Set is pressed.
		Log.e("", c.get(Calendar.MONTH)+" "+c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.YEAR));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result;
		// Back closes an open menu and consumes the key. Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuOpen) {
			//slide menu to the left 
			slideMenuIn(0, - Slidmenu.getLayoutParams().width, - Slidmenu.getLayoutParams().width);

			menuOpen = false; 
			result = true;
		} else{
			result=super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Back and vlist both finish, and logout opens the login screen first. The menu toggle
		// below still runs for every click, including these.
		switch (v.getId()){

		case R.id.Back:
			finish();
			break;
		case R.id.vlist:
			finish();
			break;	
		case R.id.logout:
			Intent _GetIntent = new Intent(TrackHistory.this,LoginActivity.class);
			startActivity(_GetIntent);
			finish();
			break;
		}

		// Toggles the menu by the current margin: from closed it slides right by the menu width to
		// margin 0, and from open it slides left to minus the width.
		if(contentParams.leftMargin == - Slidmenu.getLayoutParams().width) {
			animateFromX = 0; 
			animateToX = Slidmenu.getLayoutParams().width;
			marginX = 0;
			menuOpen = true;
		} else {
			animateFromX = 0; 
			animateToX = - Slidmenu.getLayoutParams().width;
			marginX = - Slidmenu.getLayoutParams().width;
			menuOpen = false;
		}  
		slideMenuIn(animateFromX, animateToX, marginX);
	}

	/**
	 * The TranslateAnimation moves only the drawing for 300 ms. The real position is set only when
	 * it ends.
	 */
	private void slideMenuIn(int animateFromX, int animateToX, final int marginX) {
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
				// Commits the margin after the slide. Without this the content would jump back to
				// its old layout position when the animation ends.
				contentParams.setMargins(marginX, 0, 0, 0); 
				content.setLayoutParams(contentParams); 
			}
		});

		content.startAnimation(slide); 
	}

	@Override 
	public boolean dispatchTouchEvent(MotionEvent me) { 
		// Every touch goes to the gesture detector first and is then dispatched normally, so
		// swipes do not block taps.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	/*Sets up the scrolling message text*/
	private void setView(Context contx) {
		view.setText(Global.MSG);
		view.setTextColor(Color.WHITE);
		view.setTextSize(25);
		Context context=view.getContext();

		// measure(0,0) uses unspecified specs in both directions, giving the text's natural size.
		view.measure(0, 0); //must call measure!
		float textWidth = view.getMeasuredWidth(); //get the width
		float textHeight = view.getMeasuredHeight(); //get the height
		float screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		view.setLayoutParams(new LinearLayout.LayoutParams((int) textWidth, (int) textHeight, 1.0f));

		// Example on a 480-wide screen: text 300 wide gives -180, then -480. Text 600 wide gives
		// 120, then -600, so the whole text leaves the left edge.
		float toX=(textWidth-(screenWidth-0));
		if(toX<0){
			toX= 0-screenWidth;
		}else{
			toX= 0-screenWidth-toX;
		}

		TranslateAnimation mAnimation = new TranslateAnimation(screenWidth,toX, 0, 0);
		mAnimation.setDuration(15000);
		mAnimation.setRepeatMode(Animation.RESTART);
		mAnimation.setRepeatCount(Animation.INFINITE);
		view.setAnimation(mAnimation);
	}

	/*Gets list of vehicles from server*/
	private class LoadListSynch extends AsyncTask<Void, Void, String>
	{
		private String response;
		private JSONArray jarrayRegno;
		private ProgressDialog dialog; 
		String RegNo ="";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = new ProgressDialog(TrackHistory.this);
			dialog.setMessage("Wait...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{
				// If the call throws, response stays null and is passed on to onPostExecute, which
				// then reports a connection error.
				response = new SoapService().TrackCallVehicle(Global.CID);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try 
			{
				JSONObject joObject = new JSONObject(response);
				ArrayList<String> VehicleTrackLists = new ArrayList<String>();

				// An "error" key only shows its message. The spinner still gets the empty list
				// built below.
				if(joObject.has("error"))
				{
					dialog.dismiss();
					String message = joObject.getString("error");
					utils.Toast(message);
				}
				else
				{
					jarrayRegno = joObject.getJSONArray("VehicleMaster");

					// Collects each VehicleMaster entry's RegNo in server order.
					for(int i =0;i< jarrayRegno.length(); i++)
					{
						RegNo = jarrayRegno.getJSONObject(i).getString("RegNo");
						RegDo VObj = new RegDo();
						VObj.setRegistrationNo(RegNo);
						VehicleTrackLists.add(RegNo);
					}
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(TrackHistory.this,android.R.layout.simple_spinner_item, VehicleTrackLists);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);
			}
			catch(Exception e) 
			{
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}		
			dialog.dismiss();
		}
	}

	/*Gets data from the live server*/
	private class SynchTrackHistory extends AsyncTask<Void, Void, String>
	{
		private String response;
		String spinn,Date,Time;
		private JSONArray jarrayRegno;
		private ProgressDialog dialog;

		/**
		 * Takes a copy of the vehicle and both date texts when the task is built, on the calling
		 * thread. The interval is read later, in doInBackground.
		 */
		public SynchTrackHistory(){
			this.spinn = spinner.getSelectedItem().toString();
			this.Date = startDate.getText().toString();
			this.Time = endDate.getText().toString();
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dialog = new ProgressDialog(TrackHistory.this);
			dialog.setMessage("Getting report...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{

				// Reads the interval field off the UI thread and converts minutes to seconds, for
				// example 10 becomes "600".
				int minutes = Integer.valueOf(interval.getText().toString().trim());
				String Intervals = String.valueOf(minutes * 60);

				String t_id = Global.CID;
				response = new SoapService().GetTrackVehiclehistory(spinn,Date,Time,Intervals,t_id);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Closes the dialog before parsing, so it goes away on every outcome, including
			// failures.
			dialog.dismiss();
			try 
			{


				JSONObject joObject = new JSONObject(response);

				if(joObject.has("error"))
				{
					String message = joObject.getString("error");
					utils.Toast(message);
				}
				else
				{
					String trackresponse = joObject.getString("TrackHistory");
					String regNo = spinner.getSelectedItem().toString();
					// The TrackHistory text is split on "~!~". Fewer than five pieces only shows a
					// toast, and MapsActivity is still started with the split array.
					String[] str = trackresponse.split("~!~");
					if(str.length<5){
						Toast.makeText(getApplicationContext(), "Invalid Data", Toast.LENGTH_LONG).show();
					}
					Intent _intent = new Intent(TrackHistory.this,MapsActivity.class);
					_intent.putExtra("TRACK_HISTORY", str);
					_intent.putExtra("RegNo", regNo);
					startActivity(_intent);	
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}		
		}
	}

}
