/*
 * Drives the home screen as a logged-in user through Robolectric. It checks the side menu's
 * contents and links, the chat button, the unread-message dot, the refresh of the like count,
 * exiting with two back presses and the signed-in-elsewhere dialog. Every test starts from
 * loggedIn and builds HomeActivity from the intent that the login returns. The menu is read
 * through the static HomeActivity.menu, so it always belongs to the most recently built home
 * screen. Chat state lives in the EMChatManager singleton and is shared across tests.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.wellaza.meetyo.service.MeetYoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeMenuJobTest extends AppTestSupport {

	/**
	 * Creates two users and logs in as the first, returning the intent the login screen started;
	 * HomeActivity must be built from that intent. The second user is the one who later messages
	 * or likes the first.
	 */
	private Intent loggedIn() throws Exception {
		createUser("13800000001", "pw", "我", "1", 1);
		createUser("13800000002", "pw", "小红", "0", 2);
		return loginAs("13800000001", "pw");
	}

	@Test
	public void menuShowsMeAndOpensItsScreensAndTheChatButtonOpensChat() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, loggedIn()).setup().get();
		View menu = HomeActivity.menu;
		// rl_left opens the sliding menu; because HomeActivity.menu is static, the menu variable
		// already points at this screen's menu before it shows.
		home.findViewById(R.id.rl_left).performClick();
		assertTrue(HomeActivity.menu.isMenuShowing());
		assertEquals("我", text(menu, R.id.menu_nickname));
		assertEquals("0", text(menu, R.id.menu_zan));
		ImageView head = menu.findViewById(R.id.menu_head_icon);
		// The head picture loads asynchronously, so the test polls until the menu's head view
		// shows face(1).
		waitFor(() -> shows(head, face(1)));

		// Each click is checked before the next, since started reads the next started activity and
		// would otherwise return an earlier one.
		menu.findViewById(R.id.menu_mine).performClick();
		assertEquals(MyInfoActivity.class.getName(), started(home));
		menu.findViewById(R.id.mojing_history_ll).performClick();
		assertEquals(MoJingHistoryActivity.class.getName(), started(home));
		menu.findViewById(R.id.menu_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started(home));

		// The right title button shows the chat icon. Tapping it opens the chat library's
		// MainActivity with the chat username, which is the phone number prefixed with mx, and the
		// chat password held on the logged-in user entity.
		assertNotNull(((ImageView) home.findViewById(R.id.iv_right)).getDrawable());
		home.findViewById(R.id.rl_right).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(com.easemob.chatuidemo.activity.MainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("mx13800000001", chat.getStringExtra("username"));
		assertEquals(app().getUserEntity().HX_PassWord, chat.getStringExtra("psw"));
	}

	@Test
	public void unreadDotFollowsChatMessages() throws Exception {
		Intent intent = loggedIn();
		// The chat login finishes in the background after the app login, so it is awaited before
		// conversations are touched.
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		EMChatManager.getInstance().getAllConversations().clear(); // the chat stand-in outlives a test
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		View dot = c.get().findViewById(R.id.pub_pic);
		// With nothing unread, the dot is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		EMChatManager.getInstance().receiveMessage("mx13800000002", "你好");
		// The dot updates only once the main looper has run the message callback, hence settle
		// before the check.
		settle();
		assertEquals(View.VISIBLE, dot.getVisibility());

		// The conversation is marked read while the screen is stopped. The dot then hides after
		// restart, so it is recomputed on the way back to the foreground and not only when a
		// message arrives.
		c.pause().stop();
		EMChatManager.getInstance().getConversation("mx13800000002").markAllMessagesAsRead();
		c.restart().start().resume();
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	@Test
	public void likesRefreshOnRestartAndBackTwiceExits() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, loggedIn()).setup();
		// The second user sends a PointOrReport to the first on the server. The menu count goes
		// from 0 to 1 only after the screen passes through stop and restart.
		call("ChatUser/PointOrReport", "username", "13800000002", "to_username", "13800000001", "act", "0", "desc", "");
		c.pause().stop().restart().start().resume();
		waitFor(() -> "1".equals(text(HomeActivity.menu, R.id.menu_zan)));

		HomeActivity home = c.get();
		// The same ACTION_DOWN event is sent twice with no looper time between. The first send
		// only toasts and keeps the screen; the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void signedInElsewhereShowsTheDialogThatLogsInToChatAgainOrLogsOut() throws Exception {
		Robolectric.buildActivity(HomeActivity.class, loggedIn()).setup();
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		// The service is created after the chat login and destroyed in finally, so it does not
		// outlive this test even when an assertion fails.
		ServiceController<MeetYoService> service = Robolectric.buildService(MeetYoService.class).create();
		try {
			// Signing in elsewhere drops the chat connection and starts HomeActivity from the
			// application context. The test builds the new screen from that exact intent, and that
			// screen shows the conflict dialog.
			EMChatManager.getInstance().signedInElsewhere();
			assertFalse(EMChatManager.getInstance().isConnected());
			Intent intent = shadowOf(app()).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app().getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
			// The negative button logs in to chat again. The home grid then loads its two entries
			// and the menu still shows this user.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			GridView grid = inner(home.findViewById(R.id.pull_refresh_grid));
			waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
			assertTrue(DemoHXSDKHelper.getInstance().isLogined());
			assertEquals("我", text(HomeActivity.menu, R.id.menu_nickname));

			EMChatManager.getInstance().signedInElsewhere();
			HomeActivity again = Robolectric.buildActivity(HomeActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
			// The positive button on a second conflict logs out. Reading isLogin with default true
			// proves the flag was stored as false rather than removed.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(LoginActivity.class.getName(), started(again));
			assertTrue(again.isFinishing());
			assertFalse(app().shared.getBoolean("isLogin", true));
		} finally {
			service.destroy();
		}
	}
}
