/*
 * Exercises login against the test server. A correct password opens HomeActivity, loads the user
 * entity, logs into chat and stores isLogin. Empty fields and a wrong password each raise a toast
 * and open nothing.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends AppTestSupport {

	@Test
	public void rightPasswordLoadsTheUserOpensHomeAndLogsIntoChat() throws Exception {
		createUser("13800000001", "secret1", "小明", "1", 1);
		Intent next = loginAs("13800000001", "secret1");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		assertEquals("小明", app().getUserEntity().nickname);
		// Read with default false, so only a stored true passes.
		assertTrue(app().shared.getBoolean("isLogin", false));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreToldAndNothingOpens() throws Exception {
		createUser("13800000002", "secret2", "小红", "0", 2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = login.findViewById(R.id.login_username);
		EditText psw = login.findViewById(R.id.login_psw);
		psw.setText("secret2");
		// The username is checked before the password, so with only a password filled the
		// empty-username toast shows.
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("13800000002");
		psw.setText("");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		psw.setText("wrong");
		login.findViewById(R.id.login).performClick();
		// The two empty-field toasts show at once, but the wrong password is rejected by the
		// server, so its toast arrives later and is awaited.
		waitToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// The flag stays unset after a refused login.
		assertFalse(app().shared.getBoolean("isLogin", false));
	}
}
