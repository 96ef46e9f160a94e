package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.utils.AppTools;
import com.wellaza.meetyo.service.MeetYoService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ChatServiceJobTest extends AppTestSupport {

	/** The service's listeners only print: counts how often a chat login and a new message are announced. */
	private static int[] announced(Runnable chat) {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true));
		try {
			HXSDKHelper.getInstance().logout(null);
			new AppTools(app()).login("mxchat", "pw", "");
			chat.run();
		} finally {
			System.setOut(out);
		}
		String text = seen.toString();
		return new int[] { text.split("环信链接成功", -1).length - 1, text.split("有新消息了", -1).length - 1 };
	}

	@Test
	public void theServiceListensToTheChatWhileItRunsAndStopsOnDestroy() {
		Runnable message = () -> EMChatManager.getInstance().receiveMessage("mxfriend", "你好");
		int[] before = announced(message);
		ServiceController<MeetYoService> service = Robolectric.buildService(MeetYoService.class).create().startCommand(0, 1);
		int[] running = announced(message);
		assertEquals(before[0] + 1, running[0]);
		assertEquals(before[1] + 1, running[1]);
		service.destroy();
		int[] destroyed = announced(message);
		assertEquals(before[0], destroyed[0]);
		assertEquals(before[1], destroyed[1]);
	}
}
