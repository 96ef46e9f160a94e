/*
 * Exercises the settings screen reached from the home screen's side menu, after a login that also
 * waits for the chat login. One test checks that the vibrate switch is written to the config
 * preferences and decides whether an incoming chat message vibrates. The other follows the
 * password, feedback and logout rows in turn; logout clears the stored login and finishes both the
 * settings and home screens.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

public class SettingJobTest extends AppTestSupport {

	static final String ME = "13800000001";

	private HomeActivity home;

	private SettingActivity open() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		home = Robolectric.buildActivity(HomeActivity.class, loginAs(ME, "secret1")).setup().get();
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		// menu is static on HomeActivity, so it belongs to the home screen built just above.
		HomeActivity.menu.findViewById(R.id.menu_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Clicks a row and returns the class name of the screen it started.
	 */
	private static String next(SettingActivity s, int row) {
		s.findViewById(row).performClick();
		return started(s);
	}

	@Test
	public void vibrationOnNewMessagesFollowsTheSoundSettings() throws Exception {
		SettingActivity s = open();
		s.findViewById(R.id.sounds).performClick();
		SoundSettingActivity sound = Robolectric.buildActivity(SoundSettingActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		CheckBox vibrate = sound.findViewById(R.id.vibrate_switch);
		assertTrue(((CheckBox) sound.findViewById(R.id.sound_switch)).isChecked());
		assertTrue(vibrate.isChecked());
		ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));

		vibrate.performClick();
		// The read defaults to true, so the check fails unless false was actually written under
		// msg_vibrate.
		assertFalse(app().getSharedPreferences("config", 0).getBoolean("msg_vibrate", true));
		EMChatManager.getInstance().receiveMessage("mx13800000009", "你好");
		// settle lets the message's handling run, so any vibration would already have started
		// before the check.
		settle();
		assertFalse(vibrator.isVibrating());

		vibrate.performClick();
		// This time the default is false, so only a written true passes.
		assertTrue(app().getSharedPreferences("config", 0).getBoolean("msg_vibrate", false));
		EMChatManager.getInstance().receiveMessage("mx13800000009", "在吗");
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void settingsOpenPasswordAndFeedbackAndLogOut() throws Exception {
		SettingActivity s = open();
		assertEquals(FindPsw1Activity.class.getName(), next(s, R.id.xiugaimima));

		s.findViewById(R.id.yijianfankui).performClick();
		BackInfoActivity back = Robolectric.buildActivity(BackInfoActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals(ME, text(back, R.id.send_from));
		back.findViewById(R.id.rl_right).performClick();
		// Empty content is refused straight away. Whitespace-only content is answered later, so
		// its toast is awaited.
		assertEquals("意见内容总得写点啥吧~~", ShadowToast.getTextOfLatestToast());
		((EditText) back.findViewById(R.id.send_content)).setText("  ");
		back.findViewById(R.id.rl_right).performClick();
		waitToast("反馈内容不能为空");
		((EditText) back.findViewById(R.id.send_content)).setText("很好用");
		back.findViewById(R.id.rl_right).performClick();
		waitFor(() -> "感谢您对觅颜的反馈，我们会尽快处理".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the thanks dialog, and the feedback screen then finishes.
		thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(back::isFinishing);

		assertEquals(LoginActivity.class.getName(), next(s, R.id.exit1111111));
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
		assertFalse(app().shared.getBoolean("isLogin", true));
		// userName is reset to an empty string rather than removed; a removed key would return the
		// null default here.
		assertEquals("", app().shared.getString("userName", null));
		assertTrue(s.isFinishing() && home.isFinishing());
	}
}
