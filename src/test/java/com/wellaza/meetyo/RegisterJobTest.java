/*
 * Walks the four-page registration pager reached from the login screen. The pages are phone and
 * SMS code; password and email; photo, nickname, gender and birthday; and type labels. The helpers
 * share the reg field that open sets, and each page must be passed before the next one's views are
 * filled. waitPage checks both the pager index and the title counter. The full run reads the new
 * account back with info and logs in with it, while the other tests stop at each validation toast.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.wellaza.meetyo.view.NoScrollViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

public class RegisterJobTest extends AppTestSupport {

	private RegisterActivity reg;

	private void open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_regist).performClick();
		reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private void tap(int id) {
		reg.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private void waitPage(int page) {
		NoScrollViewPager pager = reg.findViewById(R.id.register_pager);
		waitFor(() -> pager.getCurrentItem() == page);
		// Pages count from 0 while the title counts from 1, so page 2 shows 3/4.
		assertEquals((page + 1) + "/4", text(reg, R.id.pub_title));
	}

	private void passSmsStep(String phone) {
		type(R.id.regist_phone, phone);
		tap(R.id.regist_sendsms);
		waitToast("验证码已发送");
		type(R.id.regist_smsnum, BackendServer.lastCode(phone));
		tap(R.id.register_next);
		waitPage(1);
	}

	/**
	 * A photo takes two results in a row. The gallery pick returns a content Uri, the screen then
	 * starts the crop action, and the crop result carries the bitmap under data.
	 */
	private void pickPhoto(Bitmap photo) {
		tap(R.id.register1_head);
		settle();
		tapText(reg, "相册");
		ShadowActivity sa = shadowOf(reg);
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	private void pickBirthday(int year, int month, int day) {
		tap(R.id.register_data);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		// DatePicker months count from 0, so a month of 4 comes back as 05 in the birthday string
		// below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void fourStepsCreateAnAccountWithTheLocationThatThenLogsIn() throws Exception {
		// The device location is set and settled before the screen opens, so the account is saved
		// with latitude 30.5.
		LocationJobTest.deviceAt(30.5, 114.3);
		settle();
		open();
		passSmsStep("13900000001");
		type(R.id.regist3_psw, "newpass");
		type(R.id.regist3_email, "n@mail.example");
		tap(R.id.register3_next);
		waitPage(2);
		pickPhoto(face(7));
		TextView score = reg.findViewById(R.id.register1_headicon_scroe);
		waitFor(() -> score.getText().length() > 0);
		serverFails(true); // a second picture whose upload fails does not count
		pickPhoto(face(8));
		waitToast("网络错误请重试");
		serverFails(false);
		tap(R.id.register1_next);
		// The failed upload also dropped the earlier good photo, so moving on is refused until a
		// photo is picked again.
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		pickPhoto(face(7));
		settle();
		type(R.id.register1_nickname, "新人");
		// register_rb1 is saved on the backend as gender 0.
		tap(R.id.register_rb1);
		pickBirthday(1990, 4, 5);
		TextView birthday = reg.findViewById(R.id.register_data);
		waitFor(() -> "1990-05-05".equals(birthday.getText().toString()));
		tap(R.id.register1_next);
		waitPage(3);
		GridView grid = reg.findViewById(R.id.my_type);
		waitFor(() -> grid.getChildCount() > 6);
		// Grid positions 2 and 6 are saved as labels 3 and 7, one above their index.
		grid.getChildAt(2).performClick();
		grid.getChildAt(6).performClick();
		tap(R.id.register2_done);
		waitFor(() -> reg.isFinishing());
		assertEquals("注册成功，请在登陆页面登陆", ShadowToast.getTextOfLatestToast());

		JSONObject u = info("13900000001");
		assertEquals("新人", u.getString("nickname"));
		assertEquals("0", u.getJSONObject("prop").getString("gender"));
		assertEquals("1990-05-05", u.getJSONObject("prop").getString("birthday"));
		assertEquals("3", u.getJSONArray("lbls").getJSONObject(0).getString("labelID"));
		assertEquals("7", u.getJSONArray("lbls").getJSONObject(1).getString("labelID"));
		assertEquals("30.5", u.getJSONObject("area").getString("latitude"));
		assertFalse(u.getJSONObject("head").getString("path_header").isEmpty());
		// Empties the queue of started activities so nothing from registration is left over when
		// loginAs runs.
		while (shadowOf(reg).getNextStartedActivity() != null)
			;
		assertEquals(HomeActivity.class.getName(),
				loginAs("13900000001", "newpass").getComponent().getClassName());
	}

	@Test
	public void phoneAndCodeAreCheckedBeforeTheSecondStep() throws Exception {
		createUser("13900000002", "pw", "老用户", "1", 3);
		open();
		tap(R.id.regist_sendsms);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.regist_phone, "1390000000");
		tap(R.id.regist_sendsms);
		assertEquals("请填写正确的电话号码", ShadowToast.getTextOfLatestToast());
		type(R.id.regist_smsnum, "123456");
		tap(R.id.register_next);
		assertEquals("请填写正确格式的手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.regist_phone, "13900000002");
		tap(R.id.regist_sendsms);
		waitToast("该手机号已注册");
		type(R.id.regist_phone, "13900000003");
		tap(R.id.regist_sendsms);
		waitToast("验证码已发送");
		// Picks whichever of two fixed codes differs from the one issued, so the code typed is
		// always wrong.
		type(R.id.regist_smsnum, "000000".equals(BackendServer.lastCode("13900000003")) ? "111111" : "000000");
		tap(R.id.register_next);
		waitToast("验证码填写错误");
		assertEquals(0, ((NoScrollViewPager) reg.findViewById(R.id.register_pager)).getCurrentItem());
	}

	/**
	 * An empty password and an empty email each stop the second page. A flat grey picture is
	 * refused as having no face, and no photo is kept. Submitting with no label selected is
	 * refused and the screen stays open.
	 */
	@Test
	public void emptyFieldsAFacelessPhotoAndNoLabelStopTheSteps() {
		open();
		passSmsStep("13900000004");
		tap(R.id.register3_next);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.regist3_psw, "pw");
		tap(R.id.register3_next);
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.regist3_email, "x@mail.example");
		tap(R.id.register3_next);
		waitPage(2);
		Bitmap flat = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		flat.eraseColor(0xff808080);
		pickPhoto(flat);
		waitToast("未找到头像呦，请重试");
		type(R.id.register1_nickname, "无脸");
		pickBirthday(1992, 0, 1);
		settle();
		tap(R.id.register1_next);
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		pickPhoto(face(4));
		TextView score = reg.findViewById(R.id.register1_headicon_scroe);
		waitFor(() -> score.getText().length() > 0);
		tap(R.id.register1_next);
		waitPage(3);
		GridView grid = reg.findViewById(R.id.my_type);
		waitFor(() -> grid.getChildCount() > 0);
		tap(R.id.register2_done);
		assertEquals("请选择我的类型至少一个", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}
}
