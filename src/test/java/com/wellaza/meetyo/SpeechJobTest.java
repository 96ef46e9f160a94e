/*
 * Tests the speech list screen EditShuoShuo and the speech detail screen against the backend.
 * Without extras the list shows the logged-in user's own speeches with publish, select and delete
 * controls. With who 1 and a userName it shows another user's speeches read-only, 15 per page.
 * Speeches are seeded with publish, and held reads the backend's copy so each client action is
 * checked on both sides. The detail test starts from a UserEntity the home list loaded.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.meetyo.entity.SSEntity;
import com.wellaza.meetyo.entity.UserEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SpeechJobTest extends AppTestSupport {

	static final String ME = "13800000001", HER = "13800000002";

	/**
	 * Returns the new speech's id from result.speechID, which the like, reply and remove calls
	 * need.
	 */
	private static String publish(String user, String content) throws Exception {
		return new JSONObject(call("Speech/Publish", "username", user, "content", content))
				.getJSONObject("result").getString("speechID");
	}

	/** The contents of a user's speeches as the backend holds them, newest first. */
	private static String held(String user) throws Exception {
		// Reads one page of up to 50 speeches, which is enough for every test here. Contents are
		// joined without a separator, newest first, so publishing one, two, three reads back as
		// three, two, one.
		JSONArray a = new JSONArray(call("Speech/Speechs/on/1/50?username=" + user));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			s.append(a.getJSONObject(i).getJSONObject("speech").getString("content"));
		}
		return s.toString();
	}

	private static SSEntity row(ListView list, int i) {
		return (SSEntity) list.getAdapter().getItem(i);
	}

	private static int count(ListView list) {
		// A list whose adapter is not set yet counts as empty, so waitFor can poll it before
		// loading ends.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * setSelection only requests a scroll, so the wait makes sure the row has a child view before
	 * its checkbox is looked up at position minus the first visible position. The assertion
	 * requires the checkbox to be shown, so the list must already be in edit mode.
	 */
	private static void tick(ListView list, int position) {
		list.setSelection(position);
		waitFor(() -> position <= list.getLastVisiblePosition() && position >= list.getFirstVisiblePosition());
		View check = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.ss_check);
		assertTrue(check.isShown());
		check.performClick();
	}

	@Test
	public void myListPublishesTicksAndDeletesAndOpensTheDetail() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		for (String c : new String[] { "一", "二", "三" }) {
			publish(ME, c);
		}
		loginAs(ME, "secret1");
		EditShuoShuo ss = Robolectric.buildActivity(EditShuoShuo.class).setup().get();
		ListView list = inner(ss.findViewById(R.id.my_ss_listview));
		waitFor(() -> count(list) == 3);
		assertEquals("我的说说", text(ss, R.id.pub_title));

		// Publishing with empty content adds nothing on the backend.
		ss.findViewById(R.id.publish_ss).performClick();
		settle();
		assertEquals("三二一", held(ME));
		((EditText) ss.findViewById(R.id.content_ss)).setText("四");
		ss.findViewById(R.id.publish_ss).performClick();
		waitFor(() -> count(list) == 4);
		assertEquals("四", row(list, 0).content);
		waitFor(() -> "小明".equals(text(list.getChildAt(0), R.id.ss_nickName)));
		assertEquals("四三二一", held(ME));

		// rl_right enters edit mode. Ticking rows 1 and 3 of four, three, two, one and clicking
		// rl_right again deletes three and one, leaving four and two.
		ss.findViewById(R.id.rl_right).performClick();
		tick(list, 1);
		tick(list, 3);
		ss.findViewById(R.id.rl_right).performClick();
		waitFor(() -> count(list) == 2);
		assertEquals("二", row(list, 1).content);
		assertEquals("四二", held(ME));

		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(ss).getNextStartedActivity();
		assertEquals(TalkInDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("二", ((SSEntity) detail.getSerializableExtra("entity")).content);
	}

	@Test
	public void aFailedLoadLeavesNothingToEditAndAFailedRefreshKeepsTheRows() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		publish(ME, "一");
		loginAs(ME, "secret1");
		serverFails(true);
		EditShuoShuo ss = Robolectric.buildActivity(EditShuoShuo.class).setup().get();
		View pull = ss.findViewById(R.id.my_ss_listview);
		ListView list = inner(pull);
		settle();
		ss.findViewById(R.id.rl_right).performClick(); // nothing loaded, so nothing to select
		serverFails(false);
		// A downward drag from the top is a pull-down refresh; with the server back, it loads the
		// one speech.
		drag(pull, 50, 10, 50, 250);
		waitFor(() -> count(list) == 1);
		serverFails(true);
		// A failed refresh toasts but keeps the row it already had.
		assertEquals("网络错误请重试", toastAfter(() -> drag(pull, 50, 10, 50, 250)));
		settle();
		assertEquals(1, count(list));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void anotherUsersListHasNoEditControlsAndPagesOnPullUp() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		createUser(HER, "secret2", "小红", "0", 2);
		// Seventeen speeches give a first page of 15 and a second page of 2. ME likes the oldest,
		// so its hasPoint shows on the last row.
		String oldest = publish(HER, "第1条");
		for (int i = 2; i <= 17; i++) {
			publish(HER, "第" + i + "条");
		}
		call("Speech/PointReport/0", "speechID", oldest, "username", ME);
		loginAs(ME, "secret1");
		Intent intent = new Intent(app(), EditShuoShuo.class).putExtra("who", 1).putExtra("userName", HER)
				.putExtra("nickName", "小红");
		EditShuoShuo ss = Robolectric.buildActivity(EditShuoShuo.class, intent).setup().get();
		View pull = ss.findViewById(R.id.my_ss_listview);
		ListView list = inner(pull);
		assertEquals("小红的说说", text(ss, R.id.pub_title));
		assertEquals(View.GONE, ss.findViewById(R.id.editll).getVisibility());
		assertEquals(View.GONE, ss.findViewById(R.id.iv_right).getVisibility());
		waitFor(() -> count(list) == 15);

		// Scrolling to the last row and then dragging upward is the pull-up that loads the next
		// page.
		list.setSelection(14);
		settle();
		drag(pull, 50, 10, 250, 50);
		waitFor(() -> count(list) == 17);
		assertEquals("第1条", row(list, 16).content);
		assertEquals("1", row(list, 16).hasPoint);
		list.setSelection(16);
		settle();
		drag(pull, 50, 10, 250, 50);
		// A further pull-up finds nothing more, toasts, and leaves the count at 17.
		waitToast("所有说说都加载完毕");
		assertEquals(17, count(list));

		list.performItemClick(null, 16, 16);
		TalkInDetailActivity detail = Robolectric.buildActivity(TalkInDetailActivity.class,
				shadowOf(ss).getNextStartedActivity()).setup().get();
		ImageView zan = detail.findViewById(R.id.zan_icon);
		// The oldest speech, liked above, opens with the red like icon.
		assertEquals(R.drawable.zan_red, shadowOf(zan.getDrawable()).getCreatedFromResId());
		waitFor(() -> shows((ImageView) detail.findViewById(R.id.ss_head), face(2)));

		publish(HER, "新的");
		list.setSelection(0);
		settle();
		// Pulling down from the top reloads only the first page, so the count falls back to 15
		// with the newest speech first.
		drag(pull, 50, 10, 50, 250);
		waitFor(() -> count(list) == 15 && "新的".equals(row(list, 0).content));
	}

	@Test
	public void detailLikesRepliesReloadsAndOpensMore() throws Exception {
		createUser(ME, "secret1", "小明", "1", 1);
		createUser(HER, "secret2", "小红", "0", 2);
		String id = publish(HER, "她的说说");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, loginAs(ME, "secret1")).setup().get();
		UserEntity[] her = new UserEntity[1];
		// The home list fills asynchronously. HER's entry is kept in a one-element array because
		// the lambda cannot assign a local variable.
		waitFor(() -> {
			for (UserEntity u : HomeActivity.list) {
				if (HER.equals(u.userName)) {
					her[0] = u;
				}
			}
			return her[0] != null;
		});
		TalkInDetailActivity d = Robolectric.buildActivity(TalkInDetailActivity.class,
				new Intent(home, TalkInDetailActivity.class).putExtra("entity", her[0])).setup().get();
		TextView zanNum = d.findViewById(R.id.ss_zanNum), plNum = d.findViewById(R.id.ss_plNum);
		ImageView zan = d.findViewById(R.id.zan_icon);
		assertEquals("她的说说", text(d, R.id.ss_content));
		assertEquals("0", zanNum.getText().toString());

		// The like toggles: the first click gives count 1, the red icon and hasPoint 1 on the
		// backend, and the second click returns the count to 0 with zan_shen.
		d.findViewById(R.id.ss_zan).performClick();
		waitFor(() -> "1".equals(zanNum.getText().toString()));
		assertEquals(R.drawable.zan_red, shadowOf(zan.getDrawable()).getCreatedFromResId());
		String page = call("Speech/Speechs/on/1/15?username=" + HER + "&myUsername=" + ME);
		assertEquals("1", new JSONArray(page).getJSONObject(0).getString("hasPoint"));
		d.findViewById(R.id.ss_zan).performClick();
		waitFor(() -> "0".equals(zanNum.getText().toString()));
		assertEquals(R.drawable.zan_shen, shadowOf(zan.getDrawable()).getCreatedFromResId());

		// An empty reply is refused with a failure toast.
		d.findViewById(R.id.send_pl).performClick();
		waitToast("发送失败");
		((EditText) d.findViewById(R.id.pl_content)).setText("你好");
		d.findViewById(R.id.send_pl).performClick();
		waitFor(() -> "1".equals(plNum.getText().toString()));
		ListView replies = inner(d.findViewById(R.id.ss_pl_listview));
		assertEquals(1, count(replies));

		// HER's reply is made on the backend and shows only after a pull-down refresh, first in
		// the list.
		call("Speech/reply/2", "speechID", id, "username", HER, "toU", ME, "reply", "谢谢");
		drag(d.findViewById(R.id.ss_pl_listview), 50, 10, 50, 250);
		waitFor(() -> "2".equals(plNum.getText().toString()));
		assertEquals(2, count(replies));
		assertEquals("谢谢", ((com.wellaza.meetyo.entity.ReplyEntity) replies.getAdapter().getItem(0)).desc_);
		call("Speech/Remove", "speechID", id, "username", HER); // gone, and its replies with it
		drag(d.findViewById(R.id.ss_pl_listview), 50, 10, 50, 250);
		// Once the speech is removed, the count reads 0 and the list shows no rows.
		waitFor(() -> "0".equals(plNum.getText().toString()));
		settle();
		assertEquals(0, replies.getChildCount());

		// rl_right opens HER's full list in read-only mode, who 1, and finishes the detail screen.
		d.findViewById(R.id.rl_right).performClick();
		Intent more = shadowOf(d).getNextStartedActivity();
		assertEquals(EditShuoShuo.class.getName(), more.getComponent().getClassName());
		assertEquals(HER, more.getStringExtra("userName"));
		assertEquals(1, more.getIntExtra("who", -1));
		assertTrue(d.isFinishing());
	}
}
