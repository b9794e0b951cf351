package com.telvira.uni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches app info JSON, stores its flags in the default SharedPreferences, then opens
 * MainActivity. A timer opens MainActivity if that path does not finish.
 */
public class Splash extends Activity {

	int show, alert;
	String title, body, pack;
	Handler backHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Removing the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash_screen);
		new LongOperation()
				.execute("http://appinfo.example/APPs-Info/v1/APPInfo/152");

		// Fallback: go on to the main screen after a timeout
		backHandler = new Handler();
		// A 30000 ms (30 s) fallback. Only a successful parse cancels it, so after a network or
		// JSON error this timer is what moves on.
		backHandler.postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent(getBaseContext(), MainActivity.class);
				startActivity(i);

				// close this activity
				finish();

			}
		}, 30000);
	}

	@Override
	protected void onResume() {
		// Logs 'install' and 'app activate' App Events.

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplicationContext(),
				"YOUR_FACEBOOK_APP_ID");

		super.onResume();
	}

	/**
	 * The network read runs on a background thread; parsing and preference writes run on the UI
	 * thread in onPostExecute.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		private String Error = null;
		private ProgressDialog Dialog = new ProgressDialog(Splash.this);
		String Content;

		protected void onPreExecute() {
			// Start Progress Dialog (Message)
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}

		// Call after onPreExecute method
		protected Void doInBackground(String... urls) {

			/************ Fetch the app info from the server ***********/
			BufferedReader reader = null;

			try {

				URL url = new URL(urls[0]);

				URLConnection conn = url.openConnection();

				// Get the server response

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line);

				}

				// Append Server Response To Content String
				Content = sb.toString();
			} catch (Exception ex) {
				// On failure Content stays unset, and onPostExecute takes the error branch based
				// on Error.
				Error = "" + ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			/***************************************************/
			return null;
		}

		protected void onPostExecute(Void unused) {

			if (Error != null) {
				Log.e("Error", "Output : " + Error);
				this.Dialog.dismiss();

			} else {
				Log.d("Content", Content);
				try {

					JSONObject jsonResponse = new JSONObject(Content);
					JSONArray jsonMainNode = jsonResponse.getJSONArray("Apps");
					int lengthJsonArr = jsonMainNode.length();

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(Splash.this);
					SharedPreferences.Editor edit = prefs.edit();

					// Every entry with Dismiss equal to 1 overwrites the same Alert, Title, Body
					// and NewValue keys, so the last such entry wins.
					for (int i = 0; i < lengthJsonArr; i++) {
						/****** Get Object for each JSON node. ***********/
						JSONObject jsonChildNode = jsonMainNode
								.getJSONObject(i);

						/******* Fetch node values **********/
						show = jsonChildNode.optInt("Message");
						alert = jsonChildNode.optInt("Dismiss");

						if (alert == 1) {
							title = jsonChildNode.optString("Title");
							body = jsonChildNode.optString("Body");
							pack = jsonChildNode.optString("NewValue");

							edit.putBoolean("Alert", true);
							edit.putString("Title", title);
							edit.putString("Body", body);
							edit.putString("NewValue", pack);

						}

					} // End Loop

					// ///// Put The Show Value In Preference ////
					Log.d("JSON", "Message" + show);
					// show holds only the last entry's Message value. A missing key reads as 0,
					// which stores SHOW as false.
					if (show > 0) {
						edit.putBoolean("SHOW", true);
					}

					else
						edit.putBoolean("SHOW", false);

					// commit writes synchronously, so the values are stored before MainActivity
					// starts.
					edit.commit();

					// the timeout fallback is no longer needed
					backHandler.removeCallbacksAndMessages(null);

					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);

					// dismiss the progress dialog
					this.Dialog.dismiss();

					// close this activity
					finish();

				}

				catch (JSONException e) {

					e.printStackTrace();
					this.Dialog.dismiss();
				}

			} // End Else

		}
	}

}
