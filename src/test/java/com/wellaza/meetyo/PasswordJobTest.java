/*
 * Covers both uses of FindPsw2Activity: changing a known password after login, and resetting a
 * forgotten one with an SMS code from the login screen. Each test opens the first password screen
 * from its entry point, clicks one row, and builds the second screen from the intent that click
 * started. That screen is kept in a field for type and submit. Results are read from toasts and
 * then confirmed through loginKey, so a pass shows the backend accepted the new password.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

public class PasswordJobTest extends AppTestSupport {

	private FindPsw2Activity screen;

	/**
	 * Must run before type or submit, which both read screen.
	 */
	private void open(Activity first, int entry) {
		first.findViewById(entry).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		screen = Robolectric.buildActivity(FindPsw2Activity.class, next).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String submit() {
		screen.findViewById(R.id.rl_right).performClick();
		// Reads the latest toast right after the click, so it catches only checks made at once.
		// Answers that come later are awaited with waitToast instead.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String loginKey(String phone, String pwd) throws Exception {
		// The tests expect key 1 for a phone and password pair the backend accepts.
		return new JSONObject(call("ChatUser/Exists/2", "username", phone, "password", pwd)).getString("key");
	}

	private void openChange(String phone, String pwd) throws Exception {
		createUser(phone, pwd, "甲", "1", 1);
		loginAs(phone, pwd);
		open(Robolectric.buildActivity(FindPsw1Activity.class).setup().get(), R.id.change_psw);
		// After a login the username row is hidden, so the change form holds only the old and new
		// password fields.
		assertEquals(View.GONE, screen.findViewById(R.id.usernamell).getVisibility());
	}

	private void openReset(String phone) throws Exception {
		createUser(phone, "old", "乙", "0", 2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_p).performClick();
		Activity first = Robolectric.buildActivity(FindPsw1Activity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// Coming from the login screen, the change row is hidden and only the forgotten-password
		// row is left.
		assertEquals(View.GONE, first.findViewById(R.id.change_psw).getVisibility());
		open(first, R.id.froget_psw);
	}

	@Test
	public void changeWithTheOldPasswordUpdatesPrefsAndBackend() throws Exception {
		openChange("13700000001", "old1");
		type(R.id.change_old, "old1");
		type(R.id.change_new, "new1");
		submit();
		waitToast("新密码修改成功");
		assertEquals("new1", app().shared.getString("password", ""));
		assertEquals("1", loginKey("13700000001", "new1"));
	}

	@Test
	public void changeRefusesEmptyFieldsAndAWrongOldPassword() throws Exception {
		openChange("13700000003", "old3");
		assertEquals("原始密码不能为空", submit());
		type(R.id.change_old, "bad");
		assertEquals("新密码不能为空", submit());
		type(R.id.change_new, "new3");
		submit();
		waitToast("原密码错误");
		assertEquals("old3", app().shared.getString("password", ""));
	}

	@Test
	public void resetWithAnSmsCode() throws Exception {
		openReset("13700000002");
		type(R.id.change_name, "13700000002");
		screen.findViewById(R.id.chang_send_yanzhengma).performClick();
		waitToast("发送成功");
		// lastCode reads the code the backend issued for this phone. change_old holds the old
		// password when changing and the SMS code when resetting.
		type(R.id.change_old, BackendServer.lastCode("13700000002"));
		type(R.id.change_new, "new2");
		submit();
		waitToast("新密码修改成功");
		assertEquals("1", loginKey("13700000002", "new2"));
	}

	@Test
	public void resetRefusesABadPhoneAndAMissingOrWrongCode() throws Exception {
		openReset("13700000004");
		// Ten digits fail the length check on both send and submit, each time with the same toast.
		type(R.id.change_name, "1370000000");
		screen.findViewById(R.id.chang_send_yanzhengma).performClick();
		assertEquals("用户名不能为空或者位数不对", ShadowToast.getTextOfLatestToast());
		assertEquals("用户名不能为空或者位数不对", submit());
		type(R.id.change_name, "13700000004");
		type(R.id.change_new, "new4");
		assertEquals("短信验证码不能为空", submit());
		type(R.id.change_old, "999999");
		submit();
		waitToast("验证码错误");
		// After a wrong code the old password still logs in.
		assertEquals("1", loginKey("13700000004", "old"));
	}
}
