package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK, an ad and analytics service: there is nothing to set up, and
 * nothing is sent anywhere.
 */
public final class FacebookSdk {

	public static void sdkInitialize(Context applicationContext) {
	}
}
