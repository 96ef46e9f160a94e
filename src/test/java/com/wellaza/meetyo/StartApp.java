/*
 * Launches the launcher activity under Robolectric once the backend stub server is running, then
 * lets the splash's queued main-looper work run. If the splash asked for another activity, it
 * builds that activity from the recorded intent and prints it as well. print walks the window's
 * view tree depth first through collect, so the texts come out in layout order. Nothing is
 * asserted; the console output is there to be read.
 */
package com.wellaza.meetyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * The app's start here: Robolectric creates App from the manifest, launches the launcher MainActivity,
 * runs the splash and prints the screen that shows. Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws ClassNotFoundException {
		BackendServer.ensureRunning();
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(splash);
		// The splash queues its move to the next screen on the main looper with a delay. Idling
		// two seconds runs that post; without it, getNextStartedActivity would still be null.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			System.out.println("No screen followed the splash");
			return;
		}
		// Robolectric only records started activities, so the next screen is built here from the
		// recorded class name. The intent is passed along so its extras reach that screen.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		print(screen);
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Returning here also skips the children, so nothing inside a hidden or gone container is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// An empty TextView or EditText prints its hint in brackets, for example "\n
			// [Password]"; one with neither text nor hint adds nothing.
			if (text.length() > 0) {
				texts.append("\n  ").append(text);
			} else if (hint != null) {
				texts.append("\n  [").append(hint).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
