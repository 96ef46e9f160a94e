/*
 * Drives another user's profile screen, OtherActivity, end to end against the backend. Each test
 * seeds users with createUser and call and logs in. It opens the screen with an intent that
 * carries a UserEntity, clicks its views, and then checks a toast, the next started activity or
 * the backend's own answer. Every profile is built through open. The chat test reaches the same
 * screen from a message row, going through the home, conversation list and chat screens in that
 * order.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.view.ScrollViewContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtherJobTest extends AppTestSupport {

	private static final String ME = "13800000801", HER = "13800000802";

	/**
	 * Sets the target class on whatever intent it is given, so callers may pass a bare extras
	 * intent or one that another screen already started. settle runs after setup so that work
	 * queued while the screen was created has had its turn before callers read views.
	 */
	private static OtherActivity open(Intent intent) {
		intent.setClass(app(), OtherActivity.class);
		OtherActivity a = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
		settle();
		return a;
	}

	private static OtherActivity openProfile(String phone) throws Exception {
		return open(new Intent().putExtra("entity", entityOf(phone)));
	}

	/**
	 * Seeds two users and logs in as ME. The intent the login produced is returned, and the chat
	 * test builds its home screen from it.
	 */
	private Intent twoUsers() throws Exception {
		createUser(ME, "pw", "我", "1", 1);
		createUser(HER, "pw", "小红", "0", 2);
		return loginAs(ME, "pw");
	}

	@Test
	public void showsUserAndSpeechLikesScrollsToDetailsAndOpensTheNextScreens() throws Exception {
		twoUsers();
		call("Speech/Publish", "username", HER, "content", "今天天气好");
		call("ChatUser/Modify/Info/2/" + HER, "qm", "你好呀", "job_type", "设计师");
		call("UserHeader/Upload/Image/2/" + HER, "base64img", base64(face(5)));
		OtherActivity a = openProfile(HER);
		assertEquals("小红", text(a, R.id.pub_title));
		assertEquals("今天天气好", text(a, R.id.shuoshuo_content));
		assertEquals("你好呀", text(a, R.id.other_qm));

		// The like is checked twice: once by its toast, and once on the backend, where HER's info
		// seen from ME now reports hasPoint 1.
		assertEquals("点赞成功", toastAfter(() -> a.findViewById(R.id.other_zan).performClick()));
		assertEquals("1", new JSONObject(call("ChatUser/Info/" + HER + "?fromU=" + ME)).getString("hasPoint"));

		ScrollViewContainer svc = a.findViewById(R.id.scrollViewContainer1);
		((ViewGroup) svc.getChildAt(0)).scrollTo(0, 100000);
		// The first page's child is scrolled to its bottom first, so the upward drag that follows
		// is taken as a page turn rather than a scroll. The container then reports page 1, the
		// details page.
		drag(svc, 50, 100, svc.getHeight() - 10, 10);
		assertEquals(1, svc.getCurrentPageNum());
		assertEquals("文艺,阳光", text(a, R.id.scan_mettle));
		assertTrue(text(a, R.id.scan_age).matches("\\d+岁"));
		assertEquals("设计师", text(a, R.id.scan_job_type));
		assertEquals("保密", text(a, R.id.scan_music));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.horizontalScrollView_ll)).getChildCount());

		a.findViewById(R.id.ll5).performClick();
		// The detail screen receives HER's UserEntity under the key entity, while the find-similar
		// screen below reads it under Entity with a capital letter. Both keys are used exactly as
		// written.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TalkInDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(HER, ((UserEntity) detail.getSerializableExtra("entity")).userName);
		a.findViewById(R.id.iv_mojing).performClick();
		assertEquals(MojingActivity.class.getName(), started(a));
		a.findViewById(R.id.other_zhaoxiangsi).performClick();
		Intent similar = shadowOf(a).getNextStartedActivity();
		assertEquals(HER, ((UserEntity) similar.getSerializableExtra("Entity")).userName);
	}

	/**
	 * The walk follows creation order: from the third user, next goes to HER, created just before.
	 * Previous goes back to the third and then to the fourth. One more previous has nothing newer,
	 * so it shows the latest-data toast and leaves the fourth user on screen.
	 */
	@Test
	public void nextAndPreviousWalkTheUsersUntilNoneIsLeft() throws Exception {
		twoUsers();
		createUser("13800000803", "pw", "小兰", "0", 3);
		createUser("13800000804", "pw", "小紫", "0", 4);
		OtherActivity a = openProfile("13800000803");
		a.findViewById(R.id.scan_next).performClick();
		waitFor(() -> "小红".equals(text(a, R.id.pub_title)));
		a.findViewById(R.id.scan_pre).performClick();
		waitFor(() -> "小兰".equals(text(a, R.id.pub_title)));
		a.findViewById(R.id.scan_pre).performClick();
		waitFor(() -> "小紫".equals(text(a, R.id.pub_title)));
		assertEquals("当前是最新数据", toastAfter(() -> a.findViewById(R.id.scan_pre).performClick()));
		assertEquals("小紫", text(a, R.id.pub_title));
	}

	/**
	 * HER has published nothing, so opening her speech detail only toasts. The report dialog's
	 * negative button is the one that sends the report, and its toast text comes back from the
	 * backend.
	 */
	@Test
	public void reportAndLikeShowTheServersText() throws Exception {
		twoUsers();
		OtherActivity a = openProfile(HER);
		assertEquals("并没有说说~~", toastAfter(() -> a.findViewById(R.id.ll5).performClick()));
		a.findViewById(R.id.rl_right).performClick();
		assertEquals("举报成功，我们会尽快处理", toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		// Starting from HER's entity and changing only userName gives a profile whose other fields
		// are real but whose name the backend does not know, so a like is answered with the
		// backend's not-found text.
		UserEntity unknown = entityOf(HER);
		unknown.userName = "13800000899";
		OtherActivity b = open(new Intent().putExtra("entity", unknown));
		assertEquals("用户不存在", toastAfter(() -> b.findViewById(R.id.other_zan).performClick()));
	}

	/**
	 * addF is a static field, so after each open it holds the button of the screen opened last.
	 * The first click sends a friend request. After acceptedBy the user is a contact, and on a
	 * fresh screen the same button starts ChatActivity with the mx-prefixed id and nickname. On
	 * ME's own profile it is refused with a toast.
	 */
	@Test
	public void addFriendSendsARequestAndAFriendOpensTheChat() throws Exception {
		String friend = "13800000805";
		createUser(ME, "pw", "我", "1", 1);
		createUser(friend, "pw", "小绿", "0", 5);
		loginAs(ME, "pw");
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		OtherActivity a = openProfile(friend);
		assertEquals(a.getString(R.string.send_successful), toastAfter(() -> OtherActivity.addF.performClick()));
		EMContactManager.getInstance().acceptedBy("mx" + friend);
		OtherActivity b = openProfile(friend);
		OtherActivity.addF.performClick();
		Intent chat = shadowOf(b).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("mx" + friend, chat.getStringExtra("userId"));
		assertEquals("小绿", chat.getStringExtra("nickName"));
		openProfile(ME);
		assertEquals("不能添加自己为好友", toastAfter(() -> OtherActivity.addF.performClick()));
	}

	/** The list of a chat screen: the first child down from its content. */
	private static ListView listIn(View v) {
		// Follows the first child at each level until it meets a ListView, so it relies on the
		// list lying on that chain of first children.
		return v instanceof ListView ? (ListView) v : listIn(((ViewGroup) v).getChildAt(0));
	}

	/**
	 * One received and one sent message give the conversation two rows. The sent one at position 1
	 * starts nothing. HER's received one at position 0 opens her profile, found by chat name, with
	 * the next arrow hidden and find-similar refused.
	 */
	@Test
	public void herMessageInTheChatOpensHerProfileByChatNameWithoutArrowsOrFindSimilar() throws Exception {
		Intent home = twoUsers();
		call("Speech/Publish", "username", HER, "content", "今天天气好");
		waitFor(() -> DemoHXSDKHelper.getInstance().isLogined());
		EMChatManager.getInstance().getAllConversations().clear(); // the chat stand-in outlives a test
		EMChatManager.getInstance().receiveMessage("mx" + HER, "你好");
		EMChatManager.getInstance().sendMessage("mx" + HER, "你好呀");
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		h.findViewById(R.id.rl_right).performClick();
		Activity chats = Robolectric.buildActivity(MainActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
		// After the clear above, position 0 is the only conversation, the one with HER.
		listIn(chats.findViewById(android.R.id.content)).performItemClick(null, 0, 0);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
		ListView messages = listIn(chat.findViewById(android.R.id.content));
		messages.performItemClick(null, 1, 1);
		assertNull(shadowOf(chat).getNextStartedActivity());
		messages.performItemClick(null, 0, 0);
		OtherActivity a = open(shadowOf(chat).getNextStartedActivity());
		waitFor(() -> "小红".equals(text(a, R.id.pub_title)));
		assertEquals("今天天气好", text(a, R.id.shuoshuo_content));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.scan_next).getVisibility());
		assertEquals("查找相似后无法再次查找", toastAfter(() -> a.findViewById(R.id.other_zhaoxiangsi).performClick()));
	}
}
