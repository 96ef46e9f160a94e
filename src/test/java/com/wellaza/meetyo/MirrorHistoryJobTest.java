/*
 * Tests the mirror history screen, which lists the logged-in user's comparison records in two
 * tabs: type 101 in the his_like_gv grid and type 102 in the his_bea_lv list. Records are created
 * directly through the server's DoPK call. MoJingHistoryActivity is then opened and its HTTP
 * client swapped for one that logs each posted URL, so deletes can be checked by URL. The first
 * rl_right press turns on tick boxes and the second deletes the ticked rows; pulling up loads more
 * pages.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MirrorHistoryJobTest extends AppTestSupport {

	private static final String ME = "13800001201", HER = "13800001202";
	/**
	 * URLs passed to the screen's post(url, handler), in call order.
	 */
	private final List<String> posted = new ArrayList<String>();
	private String myHead, herHead;

	private void users() throws Exception {
		createUser(ME, "pw", "我", "1", 1);
		createUser(HER, "pw", "小红", "0", 2);
		loginAs(ME, "pw");
		myHead = head(ME);
		herHead = head(HER);
	}

	/**
	 * Creates one record of the given type from ME to HER with their current head paths and
	 * returns the pkID the server assigned.
	 */
	private String record(String type) throws Exception {
		return new JSONObject(call("PK/DoPK/" + type, "username", ME, "toUser", HER, "img1", myHead, "img2", herHead))
				.getJSONObject("result").getString("pkID");
	}

	private MoJingHistoryActivity open() {
		MoJingHistoryActivity h = Robolectric.buildActivity(MoJingHistoryActivity.class).setup().get();
		// The client is swapped after setup, so only requests made after open returns are
		// recorded.
		h.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, ResponseHandlerInterface handler) {
				posted.add(url);
				return super.post(url, handler);
			}
		};
		return h;
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position, so
	 * it only works for a row that is on screen.
	 */
	private static void tick(AbsListView list, int position, int box) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the rows out
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(box).performClick();
	}

	private static void pullUp(View wrapper) {
		settle();
		// Drags straight upward on the wrapper at x 50, from y 300 to 100, to trigger its pull-up
		// load.
		drag(wrapper, 50, 50, 300, 100);
	}

	@Test
	public void tabsShowTheRecordsTapsOpenTheResultsAndTickedRowsAreDeleted() throws Exception {
		users();
		// The grid lists newest first, so row 0 is c and row 1 is b, while bea is the only type
		// 102 record.
		String a = record("101"), b = record("101"), c = record("101"), bea = record("102");
		MoJingHistoryActivity h = open();
		AbsListView grid = inner(h.findViewById(R.id.his_like_gv));
		waitFor(() -> grid.getCount() == 3);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the rows out
		for (int i = 0; i < 2; i++) { // the rows on screen show the same picture, and each gets it
			ImageView her = grid.getChildAt(i).findViewById(R.id.his_like_you);
			waitFor(() -> shows(her, face(2)));
		}
		// The tapped row goes to WhoLikeActivity as likeEntity with flag 1, and that screen shows
		// the other user's nickname.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent like = shadowOf(h).getNextStartedActivity();
		assertEquals(1, like.getIntExtra("flag", -1));
		assertEquals(c, ((His_Who_BeaEntity) like.getSerializableExtra("likeEntity")).pkID);
		WhoLikeActivity w = Robolectric.buildActivity(WhoLikeActivity.class, like).setup().get();
		assertEquals("小红", text(w, R.id.like_you_nickname));

		// his_sheimei switches to the type 102 tab. Its row goes to WhoBeaActivity as beaEntity,
		// which shows this user's own nickname.
		h.findViewById(R.id.his_sheimei).performClick();
		AbsListView list = inner(h.findViewById(R.id.his_bea_lv));
		waitFor(() -> list.getCount() == 1);
		settle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent prettier = shadowOf(h).getNextStartedActivity();
		assertEquals(1, prettier.getIntExtra("flag", -1));
		assertEquals(bea, ((His_Who_BeaEntity) prettier.getSerializableExtra("beaEntity")).pkID);
		WhoBeaActivity wb = Robolectric.buildActivity(WhoBeaActivity.class, prettier).setup().get();
		assertEquals("我", text(wb, R.id.who_bea_meN));

		// Back on the first tab, the first rl_right press shows the tick boxes; the later one
		// sends the delete.
		h.findViewById(R.id.his_xiangsi).performClick();
		h.findViewById(R.id.rl_right).performClick();
		settle();
		tick(grid, 0, R.id.his_like_cb);
		tick(grid, 1, R.id.his_like_cb);
		h.findViewById(R.id.rl_right).performClick();
		waitToast("删除成功");
		// Both ticked ids go in a single post as one comma-joined list, b before c. After success
		// the grid keeps one row and the server holds only a.
		assertEquals(Method.delPkRecord(ME, b + "," + c), posted.get(0));
		assertEquals(1, grid.getCount());
		JSONArray left = new JSONArray(call("PK/mine/" + ME + "/1/20/101"));
		assertEquals(1, left.length());
		assertEquals(a, left.getJSONObject(0).getString("pkID"));
	}

	@Test
	public void pullUpAsksForTheNextPageOnlyAfterANonEmptyOne() throws Exception {
		users();
		MoJingHistoryActivity h = open();
		// With no records, the first load toasts that there are none.
		waitToast("您尚未有比对记录");
		String first = record("101");
		View wrapper = h.findViewById(R.id.his_like_gv);
		AbsListView grid = inner(wrapper);
		// The first page came back empty, yet this pull-up finds the record made since, so an
		// empty page does not move the page on.
		pullUp(wrapper);
		waitFor(() -> grid.getCount() == 1);
		pullUp(wrapper);
		// The second page is empty, so the screen toasts that all records are shown.
		waitToast("所有的记录都在这了没有了。。。");
		// Twenty more records push first onto a second page of twenty. The grid reaching two with
		// first at position 1 shows the pull-up asked again for the page that came back empty, not
		// a later one.
		for (int i = 0; i < 20; i++) {
			record("101");
		}
		pullUp(wrapper);
		waitFor(() -> grid.getCount() == 2);
		assertEquals(first, ((His_Who_BeaEntity) grid.getItemAtPosition(1)).pkID);
	}

	@Test
	public void aRefusedDeleteKeepsTheRows() throws Exception {
		users();
		// Row 0 is the newer record, gone, and it is the one ticked.
		record("102");
		String gone = record("102");
		MoJingHistoryActivity h = open();
		h.findViewById(R.id.his_sheimei).performClick();
		AbsListView list = inner(h.findViewById(R.id.his_bea_lv));
		waitFor(() -> list.getCount() == 2);
		h.findViewById(R.id.rl_right).performClick();
		settle();
		tick(list, 0, R.id.his_beacheck);
		// The record is removed on the server before the delete is sent, so the delete is refused,
		// the failure toast shows and both rows stay.
		call("PK/remove/from/" + ME + "/" + gone);
		h.findViewById(R.id.rl_right).performClick();
		waitToast("删除失败");
		assertEquals(Method.delPkRecord(ME, gone), posted.get(0));
		assertEquals(2, list.getCount());
	}

	@Test
	public void aFailedPullUpClosesItsProgressDialogOnBothTabs() throws Exception {
		users();
		record("101");
		record("102");
		MoJingHistoryActivity h = open();
		AbsListView grid = inner(h.findViewById(R.id.his_like_gv));
		waitFor(() -> grid.getCount() == 1);
		// From here every server call fails. The latest dialog is the pull-up's progress dialog,
		// and on each tab it must be dismissed when the load fails.
		serverFails(true);
		assertEquals("网络错误请重试", toastAfter(() -> pullUp(h.findViewById(R.id.his_like_gv))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		h.findViewById(R.id.his_sheimei).performClick();
		assertEquals("网络错误请重试", toastAfter(() -> pullUp(h.findViewById(R.id.his_bea_lv))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
