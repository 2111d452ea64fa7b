/*
 * Checks that both fields are filled, then signs in on a background task through SoapService.Login
 * and parses its JSON answer. If the answer has an "error" key, that message is shown as a toast
 * and the screen stays. Otherwise the customer id and asset flag are stored in Global, where later
 * screens read them, and VehicleListActivity replaces this screen.
 */
package com.torrirex.admin.simplemap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vivek.utils.Utils;

import org.json.JSONObject;

/* Signs the customer in and opens the vehicle list */
public class LoginActivity extends Activity implements View.OnClickListener
{
	private EditText UserName, Password;
	private Button btnLogin;
	private Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		utils = new Utils(LoginActivity.this);
		UserName = (EditText) findViewById(R.id.etUserName);
		Password = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// matches("") is true only for an empty field; a name made only of spaces passes here and
		// is trimmed to an empty string in SynchLogin.
		if (UserName.getText().toString().matches("")) {
			utils.showAlertMessage("OK", "Please enter User Name");
		} else if (Password.getText().toString().matches("")) {
			utils.showAlertMessage("OK", "Please enter Password");
		} else {
			new SynchLogin().execute();
		}
	}

	private class SynchLogin extends AsyncTask<Void, Void, String> {
		/**
		 * These initialisers run on the main thread when onClick creates the task, so
		 * doInBackground works on the captured strings and never touches the views.
		 */
		String user = UserName.getText().toString().trim();
		String pass = Password.getText().toString();
		private String response;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage("Signing in...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				response = new SoapService().Login(user, pass);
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
					// Stored before the next screen starts because VehicleListActivity fetches its
					// vehicles with Global.CID; finish() takes this screen off the back stack.
					Global.CID = joObject.getString("CustomerId");
					Global.IsAsset = joObject.getString("IsAsset");
					startActivity(new Intent(LoginActivity.this, VehicleListActivity.class));
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				utils.Toast("Internet Connection error..!!");
			}
		}
	}
}
