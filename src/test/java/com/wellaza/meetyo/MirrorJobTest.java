/*
 * Tests the mirror screen MojingActivity, opened for another user's entity after login, and its
 * two result screens. WhoLikeActivity shows similarity, from type 101 records; WhoBeaActivity
 * shows the prettier verdict, from type 102 records. Each tap asks the server for a comparison,
 * and the test reads it back as the newest record through PK/mine. Photos reach the screen the way
 * the system returns them: a picker result carrying a media URI, then a crop result carrying the
 * bitmap. The chosen photo lives in the static MojingActivity.bp, so closeMirror destroys the
 * screen after every test.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.wellaza.meetyo.view.CircleProgressBarView;
import com.wellaza.meetyo.view.HorizontalProBar;
import com.wellaza.meetyo.view.MyVIewImage;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class MirrorJobTest extends AppTestSupport {

	private static final String ME = "13800001001", HER = "13800001002";
	/**
	 * Controller of the screen opened by openMirror, kept for closeMirror; it stays null in tests
	 * that never open one.
	 */
	private ActivityController<MojingActivity> mirror;

	@After
	public void closeMirror() {
		if (mirror != null) {
			mirror.destroy(); // its photo is static and cleared only here
		}
	}

	/**
	 * Creates both users, logs in as ME and opens the mirror with HER's entity as the entity
	 * extra.
	 */
	private MojingActivity openMirror() throws Exception {
		createUser(ME, "pw", "我", "1", 1);
		createUser(HER, "pw", "小红", "0", 2);
		loginAs(ME, "pw");
		mirror = Robolectric.buildActivity(MojingActivity.class,
				new Intent(app(), MojingActivity.class).putExtra("entity", entityOf(HER))).setup();
		return mirror.get();
	}

	/**
	 * Clears earlier started activities first, so nextScreen can only return the screen this tap
	 * starts.
	 */
	private static Intent tapAndWaitForScreen(Activity a, int button) {
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(button).performClick();
		return nextScreen(a);
	}

	/**
	 * Index 0 is the newest record of that type; the album-photo test depends on this when it
	 * compares two records in a row.
	 */
	private static JSONObject lastRecord(String type) throws Exception {
		return new JSONArray(call("PK/mine/" + ME + "/1/20/" + type)).getJSONObject(0);
	}

	/** Album or camera, then the crop screen, as the system answers them. */
	private static void photo(MojingActivity m, String source, Bitmap picture) {
		// sheet picks the option on the photo's action sheet, and the screen then starts the
		// picker for a result.
		sheet(m, R.id.iv_me, source);
		ShadowActivity s = shadowOf(m);
		// Answering the picker with a media URI makes the screen start the crop; the crop is then
		// answered with the bitmap in the data extra.
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", picture));
	}

	/**
	 * Share saves only when external storage is mounted. The screenshot must be non-empty and sit
	 * in MeetYo/cutScreen under external storage. It goes out as the EXTRA_STREAM of an
	 * ACTION_SEND wrapped in a chooser.
	 */
	private static File shared(Activity screen, int shareButton) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(shareButton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(f.length() > 0);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MeetYo/cutScreen"), f.getParentFile());
		return f;
	}

	@Test
	public void alikeOpensTheSimilarityCircleOfTheStoredHeads() throws Exception {
		MojingActivity m = openMirror();
		Intent like = tapAndWaitForScreen(m, R.id.mojing_who_like);
		assertEquals(WhoLikeActivity.class.getName(), like.getComponent().getClassName());
		JSONObject rec = lastRecord("101");
		// The server's challengeS score is passed on as the extra. With no photo chosen, the
		// stored challenger picture is this user's head path.
		assertEquals(rec.getString("challengeS"), like.getStringExtra("extra"));
		assertEquals(head(ME), rec.getString("challengeP"));
		WhoLikeActivity w = Robolectric.buildActivity(WhoLikeActivity.class, like).setup().get();
		// After five seconds of looper time the circle shows the score cut to an int; for example,
		// 73.6 gives 73.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals((int) Double.parseDouble(like.getStringExtra("extra")),
				((CircleProgressBarView) w.findViewById(R.id.circleProgressBarView)).getProgress());
		assertEquals("小红", text(w, R.id.like_you_nickname));
	}

	@Test
	public void prettierShowsTwoBarsAndTheVerdict() throws Exception {
		MojingActivity m = openMirror();
		Intent bea = tapAndWaitForScreen(m, R.id.mojing_who_who_bea);
		assertEquals(WhoBeaActivity.class.getName(), bea.getComponent().getClassName());
		JSONObject rec = lastRecord("102");
		int mine = rec.getInt("challengeS"), hers = rec.getInt("observeS");
		// The extra is both scores, this user's first, joined by a comma, for example "80,75".
		assertEquals(mine + "," + hers, bea.getStringExtra("extra"));
		WhoBeaActivity w = Robolectric.buildActivity(WhoBeaActivity.class, bea).setup().get();
		waitFor(() -> ((HorizontalProBar) w.findViewById(R.id.horizontalProBar1)).getProgress() == mine
				&& ((HorizontalProBar) w.findViewById(R.id.horizontalProBar2)).getProgress() == hers);
		// The verdict follows the larger score, with a third text for a tie; with 80 and 75 the
		// first text shows.
		assertEquals(mine > hers ? "我更美哦" : hers > mine ? "小红更美哦" : "佩服两人真是有缘有缘",
				text(w, R.id.who_bea_result));
	}

	@Test
	public void myAlbumPhotoGoesAsBase64AndDeleteFallsBackToMyHead() throws Exception {
		MojingActivity m = openMirror();
		photo(m, "相册", face(7));
		tapAndWaitForScreen(m, R.id.mojing_who_like);
		// With an album photo chosen, the stored challenger picture is no longer the head path but
		// one starting with k/.
		assertTrue(lastRecord("101").getString("challengeP").startsWith("k/"));
		sheet(m, R.id.iv_me, "删除");
		// The delete clears the static bp only after some looper time, so 200 ms are idled first.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertNull(MojingActivity.bp);
		tapAndWaitForScreen(m, R.id.mojing_who_like);
		// Without a photo, the next comparison goes back to this user's head.
		assertEquals(head(ME), lastRecord("101").getString("challengeP"));
	}

	@Test
	public void aCameraPhotoWithoutAFaceIsRefusedWithAToast() throws Exception {
		MojingActivity m = openMirror();
		// A uniformly grey 48x48 picture holds no face.
		Bitmap flat = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		flat.eraseColor(0xff808080);
		mediaScanner();
		photo(m, "相机", flat);
		shadowOf(m).clearNextStartedActivities();
		// The refused photo starts no screen and leaves no type 101 record on the server.
		assertEquals("图片未检测到人脸", toastAfter(() -> m.findViewById(R.id.mojing_who_like).performClick()));
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals("[]", call("PK/mine/" + ME + "/1/20/101"));
	}

	@Test
	public void aCancelledCameraOrAnEmptyCropKeepsTheEarlierPhotoAndTheArrowCloses() throws Exception {
		MojingActivity m = openMirror();
		photo(m, "相册", face(7));
		// Kept so the test can later check that the same instance is still in place.
		Bitmap mine = MojingActivity.bp;
		mediaScanner();
		ShadowActivity s = shadowOf(m);
		s.clearNextStartedActivities();
		sheet(m, R.id.iv_me, "相机");
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(s.getNextStartedActivityForResult()); // no photo was taken, so nothing is cropped
		sheet(m, R.id.iv_me, "相册");
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("orientation", 0)); // a cropper that sends no picture back
		// Neither the cancelled camera nor the crop without data replaced the earlier photo.
		assertSame(mine, MojingActivity.bp);
		m.findViewById(R.id.iv_left).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSlantedPictureIsCutForTheViewsCurrentSize() {
		MyVIewImage v = new MyVIewImage(app(), null);
		// Drawing with no picture set must not fail.
		drawn(v, 100, 100); // no picture yet
		v.setImageBitmap(face(3));
		// (95, 95) lies inside the slanted shape of a 200x100 view, and outside that of a 100x100 one
		assertTrue(Color.alpha(drawn(v, 200, 100).getPixel(95, 95)) > 0);
		assertEquals(0, Color.alpha(drawn(v, 100, 100).getPixel(95, 95)));
	}

	@Test
	public void shareSavesTheScreenUnderCutScreenThenOpensTheShareSheet() throws Exception {
		MojingActivity m = openMirror();
		// Both comparisons are requested from the mirror first, and each result screen is then
		// built from its own intent.
		Intent like = tapAndWaitForScreen(m, R.id.mojing_who_like);
		Intent bea = tapAndWaitForScreen(m, R.id.mojing_who_who_bea);
		WhoLikeActivity w = Robolectric.buildActivity(WhoLikeActivity.class, like).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		w.findViewById(R.id.who_like_share).performClick(); // with no storage nothing is saved or shared
		assertNull(shadowOf(w).getNextStartedActivity());
		// Each result screen names its file with its own prefix, cut_like_ or cut_bea_.
		assertTrue(shared(w, R.id.who_like_share).getName().startsWith("cut_like_"));
		assertTrue(shared(Robolectric.buildActivity(WhoBeaActivity.class, bea).setup().get(),
				R.id.who_bea_share).getName().startsWith("cut_bea_"));
	}
}
