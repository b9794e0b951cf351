package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events logger: activating the app only writes a log line
 * with the app id; no event leaves the device.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId);
	}
}
