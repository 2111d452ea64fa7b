package com.vivek.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * Network check, toasts and alerts shared by the screens
 */
public class Utils
{
	private Context context;

	public Utils(Context context) {
		this.context = context;
	}

	/** True when the active network is connected. */
	public boolean isNetConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void Toast(String message) {
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** Shows the message with one button that closes the alert. */
	public void showAlertMessage(String buttonText, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
