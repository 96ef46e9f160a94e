package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Test;

public class LoginJobTest extends AppTestSupport {

	@Test
	public void rightPasswordLoadsTheUserOpensHomeAndLogsIntoChat() throws Exception {
		createUser("13800000001", "secret1", "小明", "1", 1);
		Intent next = loginAs("13800000001", "secret1");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		assertEquals("小明", app().getUser_2().nickname);
		assertTrue(app().shared.getBoolean("isLogin", false));
	}
}
