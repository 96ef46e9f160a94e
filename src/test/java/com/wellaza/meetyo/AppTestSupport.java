package com.wellaza.meetyo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** What every job test shares: a clean stand-in backend, users made on it, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private static final String SERVER = Method.headUrl;

	@Before
	public void cleanBackend() throws Exception {
		BackendServer.ensureRunning();
		BackendServer.reset();
		serverFails(false);
		// Robolectric makes a new App for each test, while App keeps the first one in a static.
		Field instance = App.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
	}

	/** While true, the backend answers each of the app's requests with an error (404). */
	protected static void serverFails(boolean fails) {
		Method.headUrl = fails ? SERVER + "/down" : SERVER;
	}

	protected static App app() {
		return App.getInstance();
	}

	/** Runs the main looper until the condition holds (replies of the backend arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the replies that are under way arrive when there is nothing to wait for. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls the stand-in backend directly: a form POST when params are given (name, value, ...), else a GET. */
	protected static String call(String path, String... params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://server.example:6666/meetya/" + path).openConnection();
		if (params.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	/** A picture with a face in the stand-in's eyes: pixels that vary, shaped by the seed. */
	protected static Bitmap face(int seed) {
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				int v = (x * (seed + 3) + y * y * (seed + 1)) % 256;
				b.setPixel(x, y, 0xff000000 | (v << 16) | ((255 - v) << 8) | ((x * 5) % 256));
			}
		}
		return b;
	}

	protected static String base64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Makes an account on the backend, with a head picture, as registration leaves it. */
	protected static void createUser(String phone, String password, String nickname, String gender, int faceSeed)
			throws Exception {
		String head = new JSONObject(call("UserHeader/Upload", "base64img", base64(face(faceSeed)))).getString("result");
		call("ChatUser/Create", "username", phone, "password", password, "email", phone + "@mail.example",
				"nickname", nickname, "birthday", "1995-05-20", "gender", gender, "headerPath", head,
				"labelArrStr", "1;2");
	}

	/** The device's media scanner: with targetSdk < 30 the system asks it about a file given to the camera. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	protected static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Logs in through the login screen, as a user does, and returns the intent of the screen that follows. */
	protected static Intent loginAs(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw)).setText(password);
		login.findViewById(R.id.login).performClick();
		return nextScreen(login);
	}

	/** Waits until the activity starts a screen and returns its intent. */
	protected static Intent nextScreen(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The class name of the screen the activity started next. */
	protected static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The backend's record of a user. */
	protected static JSONObject info(String phone) throws Exception {
		return new JSONObject(call("ChatUser/Info/" + phone));
	}

	/** The path of a user's head picture on the backend. */
	protected static String head(String phone) throws Exception {
		return info(phone).getJSONObject("head").getString("path_header");
	}

	/** A user as the profile screen makes it from the backend's record. */
	protected static UserEntity entityOf(String phone) throws Exception {
		return Robolectric.buildActivity(OtherActivity.class).get().parseUser(info(phone));
	}

	/** The text of the TextView with that id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view measured and laid out at exactly that size, drawn into a new bitmap. */
	protected static Bitmap drawn(View v, int width, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
		Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(target));
		return target;
	}

	/** Whether the view shows that picture. */
	protected static boolean shows(ImageView v, Bitmap picture) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(picture);
	}

	/** The first Button under root that shows the text, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the Button on the screen that shows the text, as an action sheet's choice. */
	protected static void tapText(Activity a, String text) {
		withText(a.findViewById(android.R.id.content), text).performClick();
	}

	/** Opens the action sheet with the opener, taps the choice and lets each settle. */
	protected static void sheet(Activity a, int opener, String choice) {
		a.findViewById(opener).performClick();
		settle();
		tapText(a, choice);
		settle();
	}

	/** Drags on v at x through the ys, step ms apart: DOWN at the first, MOVE to each next, UP at the last. */
	protected static void drag(View v, int step, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * step, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * step, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}

	/** The list inside a pull-to-refresh wrapper. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T inner(View wrapper) {
		return (T) ((ViewGroup) wrapper).getChildAt(1);
	}

	/** Waits for a toast with that text. */
	protected static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clears the toasts, runs the tap and returns the text of the toast that follows. */
	protected static String toastAfter(Runnable tap) {
		ShadowToast.reset();
		tap.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
