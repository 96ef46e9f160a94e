/*
 * Tests the my-info screen reached from the home menu. It covers text rows edited through
 * ChangeActivity, the birthday dialog, the love-status wheel, label choice in MyTypeChoose, and
 * the head and photo strip. open logs in as ME, taps menu_mine on a new HomeActivity and builds
 * MyInfoActivity from the intent that started, so each test must create ME before calling it.
 * Every change is checked on screen and through the server's info call. Some are checked again
 * after stop and restart, to show the screen reloads them.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyInfoJobTest extends AppTestSupport {

	static final String ME = "13800000001";

	/**
	 * Logs in with the password secret1, so callers must create ME with that password first.
	 */
	private ActivityController<MyInfoActivity> open() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, loginAs(ME, "secret1")).setup().get();
		HomeActivity.menu.findViewById(R.id.menu_mine).performClick();
		return Robolectric.buildActivity(MyInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void textRowsAreEditedThroughChangeActivityAndNicknameReachesTheMenu() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		ActivityController<MyInfoActivity> c = open();
		MyInfoActivity my = c.get();
		ViewPager pager = my.findViewById(R.id.my_info_pager);
		// The pager holds three pages, and the third is titled for hobbies.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("兴趣爱好", pager.getAdapter().getPageTitle(2));
		assertEquals("小明", my.nickName.getText().toString());

		String[] types = { "nickname", "qm" }, values = { "大明", "天天开心" };
		TextView[] rows = { my.nickName, my.qm };
		for (int i = 0; i < 2; i++) {
			((View) rows[i].getParent()).performClick();
			Intent edit = shadowOf(my).getNextStartedActivity();
			assertEquals(types[i], edit.getStringExtra("type"));
			ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class, edit).setup().get();
			((EditText) change.findViewById(R.id.change)).setText(values[i]);
			change.findViewById(R.id.rl_right).performClick();
			waitFor(change::isFinishing);
		}
		assertEquals("大明", info(ME).getString("nickname"));
		assertEquals("天天开心", info(ME).getJSONObject("prop").getString("qm"));
		// The new nickname also reaches the static home menu built by open.
		assertEquals("大明", text(HomeActivity.menu, R.id.menu_nickname));
		c.pause().stop().restart().start().resume();
		// After restart the screen shows the saved values again.
		assertEquals("大明", my.nickName.getText().toString());
		assertEquals("天天开心", my.qm.getText().toString());

		my.findViewById(R.id.rl_right).performClick();
		// On this screen rl_right opens EditShuoShuo.
		assertEquals(EditShuoShuo.class.getName(), started(my));
	}

	@Test
	public void birthdayDialogAndLoveStatusWheelAreSaved() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		// The status is set to 4 on the server before the screen opens, and the screen shows it as
		// 已婚.
		call("ChatUser/Modify/Info/2/" + ME, "love_status", "4");
		MyInfoActivity my = open().get();
		assertEquals("已婚", my.love.getText().toString());

		((View) my.birthday.getParent()).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(2001, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2001-03-05".equals(my.birthday.getText().toString()));
		assertEquals("2001-03-05", info(ME).getJSONObject("prop").getString("birthday"));

		((View) my.love.getParent()).performClick();
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		AbstractWheel statusWheel = wheel.findViewById(R.id.city);
		// The wheel is polled until laid out, because its height sizes the drag.
		waitFor(() -> statusWheel.getHeight() > 0);
		// The wheel height is taken as three rows. The drag runs from its bottom edge upward by
		// two row heights, and the saved status changes from 4 to 2.
		float row = statusWheel.getHeight() / 3f, y = statusWheel.getHeight() - 1;
		drag(statusWheel, 0, 10, y, y - 2 * row);
		// In this dialog the negative button is the one that saves.
		wheel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "热恋".equals(my.love.getText().toString()));
		assertEquals("2", info(ME).getJSONObject("prop").getString("love_status"));
	}

	@Test
	public void labelsAreChosenInMyTypeChooseAndNoneIsRefused() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		ActivityController<MyInfoActivity> c = open();
		((View) c.get().mettle.getParent()).performClick();
		Intent chooser = shadowOf(c.get()).getNextStartedActivity();
		serverFails(true); // the labels fail to load, so none can be chosen
		MyTypeChoose failed = Robolectric.buildActivity(MyTypeChoose.class, chooser).setup().get();
		// Once the labels have failed to load, done with nothing chosen is refused with a toast.
		waitToast("没有网络");
		failed.findViewById(R.id.done).performClick();
		assertEquals("请选择我的类型至少一个", ShadowToast.getTextOfLatestToast());
		serverFails(false);
		// A second chooser is built from the same intent, now that the server answers.
		MyTypeChoose choose = Robolectric.buildActivity(MyTypeChoose.class, chooser).setup().get();
		GridView grid = choose.findViewById(R.id.my_type_);
		// More than six children must be laid out before child 6 can be tapped.
		waitFor(() -> grid.getChildCount() > 6);
		choose.findViewById(R.id.done).performClick();
		assertEquals("请选择我的类型至少一个", ShadowToast.getTextOfLatestToast());

		// Child 6 is tapped before child 2, yet the server stores labelIDs 3 then 7, in grid
		// order. After restart the row shows both names joined by a comma.
		grid.getChildAt(6).performClick();
		grid.getChildAt(2).performClick();
		choose.findViewById(R.id.done).performClick();
		waitFor(choose::isFinishing);
		JSONArray lbls = info(ME).getJSONArray("lbls");
		assertEquals(2, lbls.length());
		assertEquals("3", lbls.getJSONObject(0).getString("labelID"));
		assertEquals("7", lbls.getJSONObject(1).getString("labelID"));
		c.pause().stop().restart().start().resume();
		assertEquals("学霸,吃货", c.get().mettle.getText().toString());
	}

	/** Taps the action sheet's button with that title once it shows. */
	private static void choose(MyInfoActivity my, String title) {
		waitFor(() -> withText(my.findViewById(android.R.id.content), title) != null);
		tapText(my, title);
	}

	/**
	 * Answers the album picker with a media URI and then the crop with face(seed), the way the
	 * system returns them.
	 */
	private static void pickFromAlbum(MyInfoActivity my, int seed) {
		choose(my, "相册");
		Intent pick = shadowOf(my).getNextStartedActivityForResult().intent;
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(my).getNextStartedActivityForResult().intent;
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face(seed)));
	}

	@Test
	public void headPhotoIsChangedAndPhotosAreAddedUpToSixAndDeleted() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		// Five photos are uploaded first, so the strip starts one short of its six-photo limit.
		for (int i = 0; i < 5; i++) {
			call("UserHeader/Upload/Image/2/" + ME, "base64img", base64(face(10 + i)));
		}
		String oldHead = head(ME);
		MyInfoActivity my = open().get();
		LinearLayout photos = my.findViewById(R.id.my_info_photos);
		// Seven children: the five photos, whose ids run from 0 starting at child 1, plus two
		// other views.
		assertEquals(7, photos.getChildCount());

		// View 999 changes the head. Success shows as a new path_nohttp on the user entity that
		// matches the server's head.
		my.findViewById(999).performClick();
		pickFromAlbum(my, 20);
		waitFor(() -> !oldHead.equals(app().getUserEntity().path_nohttp));
		assertEquals(app().getUserEntity().path_nohttp, head(ME));

		// View 888 adds a sixth photo. The strip is then full, so 888 is removed, the count stays
		// seven and the server holds six images.
		my.findViewById(888).performClick();
		pickFromAlbum(my, 21);
		waitFor(() -> photos.getChildCount() == 7 && my.findViewById(888) == null);
		assertEquals(6, info(ME).getJSONArray("imgs").length());

		// View id 2 is the third photo, stored as img_index 3. After it is deleted the add view
		// returns, and the remaining photo views are renumbered 0 to 4 in list order.
		View third = my.findViewById(2);
		third.performClick();
		choose(my, "删除");
		waitFor(() -> my.findViewById(888) != null);
		assertNull(third.getParent());
		JSONArray imgs = info(ME).getJSONArray("imgs");
		assertEquals(5, imgs.length());
		for (int i = 0; i < imgs.length(); i++) {
			assertNotEquals("3", imgs.getJSONObject(i).getString("img_index"));
			assertEquals(i, photos.getChildAt(i + 1).getId()); // ids follow the list again
		}

		// A newly added photo at child 6 is deleted at once. The server's list must end exactly as
		// it was before that add.
		my.findViewById(888).performClick();
		pickFromAlbum(my, 22);
		waitFor(() -> my.findViewById(888) == null);
		View added = photos.getChildAt(6);
		added.performClick();
		choose(my, "删除");
		waitFor(() -> my.findViewById(888) != null);
		assertNull(added.getParent());
		assertEquals(imgs.toString(), info(ME).getJSONArray("imgs").toString());
	}
}
