package com.telvira.uni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appinfo.AppInfoServer;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, kept out of the test run: does the Android host's part under Robolectric. It serves
 * the JSON file named by -Dappinfo from the app-info stand-in, points the proxy at it, starts
 * Splash, runs the main looper for 31 s of the app's clock, starts each activity that the app
 * asks for with window focus, and prints each screen that comes up with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

	@Test
	public void run() throws Exception {
		HttpServer server = AppInfoServer.start(
				Paths.get(System.getProperty("appinfo", "stubs/appinfo/152.json")), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		Activity activity = start(Splash.class, new Intent());
		for (int step = 0; step < 310; step++) {
			Thread.sleep(20); // real time for the network
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() == null)
				System.out.println("-> opens " + next.getData());
			else if (next != null)
				activity = start(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next);
		}
		server.stop(0);
	}

	private static int dialogsShown = 0;

	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup()
				.windowFocusChanged(true).get();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		for (; dialogsShown < ShadowDialog.getShownDialogs().size(); dialogsShown++) {
			System.out.println("  [dialog]");
			print(ShadowDialog.getShownDialogs().get(dialogsShown).getWindow().getDecorView());
		}
		return activity;
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
