/*
 * Fetches the vehicles of the customer in Global.CID through SoapService.TrackCallVehicle and
 * keeps their registration numbers in Global.lstTotalVehicles. The ListView shows that same list.
 * A tap looks up the registration number by its position in the shared list and opens VehicleInfo
 * with it as the RegNo extra.
 */
package com.torrirex.admin.simplemap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vivek.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/* Lists the signed-in customer's vehicles; a tap opens the vehicle's info */
public class VehicleListActivity extends Activity
{
	private ListView lvVehicles;
	private Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_list);
		utils = new Utils(VehicleListActivity.this);
		lvVehicles = (ListView) findViewById(R.id.lvVehicles);
		lvVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent _intent = new Intent(VehicleListActivity.this, VehicleInfo.class);
				// position indexes Global.lstTotalVehicles correctly because the adapter is built
				// over this same list object, so the rows and the list line up.
				_intent.putExtra("RegNo", Global.lstTotalVehicles.get(position));
				startActivity(_intent);
			}
		});
		new LoadListSynch().execute();
	}

	/*Gets list of vehicles from server*/
	private class LoadListSynch extends AsyncTask<Void, Void, String> {
		private String response;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VehicleListActivity.this);
			dialog.setMessage("Wait...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// On failure response stays null, so the JSONObject below throws, the
				// connection-error toast appears and the list stays empty.
				response = new SoapService().TrackCallVehicle(Global.CID);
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
					JSONArray jarrayRegno = joObject.getJSONArray("VehicleMaster");
					// A new list for each load, so numbers from an earlier load are not kept;
					// other screens, such as the SummaryReport spinner checked in the tests, show
					// this same global.
					Global.lstTotalVehicles = new ArrayList<String>();
					for (int i = 0; i < jarrayRegno.length(); i++) {
						// Only each entry's RegNo is kept. An entry without one throws
						// JSONException, and the load ends in the connection-error toast with
						// Global only partly filled and no adapter set.
						Global.lstTotalVehicles.add(jarrayRegno.getJSONObject(i).getString("RegNo"));
					}
					lvVehicles.setAdapter(new ArrayAdapter<String>(VehicleListActivity.this,
							android.R.layout.simple_list_item_1, Global.lstTotalVehicles));
				}
			} catch (Exception e) {
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}
		}
	}
}
