package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.wellaza.meetyo.entity.UserEntity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class HomeJobTest extends AppTestSupport {

	private HomeActivity home;
	private GridView grid;

	private void openHome(String phone) {
		home = Robolectric.buildActivity(HomeActivity.class, loginAs(phone, "pw")).setup().get();
		grid = inner(home.findViewById(R.id.pull_refresh_grid));
	}

	private String nick(int i) {
		return ((UserEntity) grid.getAdapter().getItem(i)).nickname;
	}

	private void showing(int count) {
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
	}

	@Test
	public void gridFiltersByGenderSearchesByNicknameAndOpensAProfile() throws Exception {
		createUser("13800000001", "pw", "我", "1", 1);
		createUser("13800000002", "pw", "小红", "0", 2);
		createUser("13800000003", "pw", "小刚", "1", 3);
		openHome("13800000001");
		showing(3);
		settle();
		assertEquals("小刚", text(grid.getChildAt(0), R.id.near_item_nickname));
		assertEquals("我", nick(2));

		home.findViewById(R.id.checkBox1).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.pop_nv).performClick();
		showing(1);
		assertEquals("小红", nick(0));
		pop.getContentView().findViewById(R.id.pop_near).performClick();
		showing(3);

		search("刚");
		showing(1);
		assertEquals("小刚", nick(0));

		settle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000003", ((UserEntity) next.getSerializableExtra("entity")).userName);
	}

	@Test
	public void pullUpAddsOnlyANonEmptyPageAndPullDownBringsNewerUsers() throws Exception {
		for (int i = 1; i <= 16; i++) {
			createUser("138000000" + (10 + i), "pw", "人" + i, "1", i);
		}
		openHome("13800000011");
		showing(15);
		assertEquals("人2", nick(14));
		for (int dy : new int[] { 300, -300 }) { // a pull on an empty grid loads the first page
			search("无此人");
			showing(0);
			pull(dy);
			showing(15);
		}

		pull(-300);
		showing(16);
		assertEquals("人1", nick(15));
		pull(-300);
		waitToast("当前是最新数据");
		assertEquals(16, grid.getAdapter().getCount());

		createUser("13800000099", "pw", "新人", "0", 40);
		pull(300);
		showing(17);
		assertEquals("新人", nick(0));
	}

	@Test
	public void tabsSwitchBeforeAnyLoadAndAPullThenLoadsTheGrid() throws Exception {
		createUser("13800000001", "pw", "我", "1", 1);
		Intent next = loginAs("13800000001", "pw");
		serverFails(true); // the first load fails
		home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		grid = inner(home.findViewById(R.id.pull_refresh_grid));
		settle();
		home.findViewById(R.id.rb_left).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_zhaoren).getVisibility());
		home.findViewById(R.id.rb_right).performClick();
		serverFails(false);
		pull(300);
		showing(1);
	}

	/** A nickname search from the keyboard's search key. */
	private void search(String nickname) {
		EditText search = home.findViewById(R.id.main_search);
		search.requestFocus();
		shadowOf(home).setCurrentFocus(search); // Robolectric keeps the activity's focus apart
		search.setText(nickname);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A drag on the pull-to-refresh wrapper: down (dy > 0) at the top, up (dy < 0) at the end. */
	private void pull(int dy) {
		grid.setSelection(dy < 0 ? grid.getAdapter().getCount() - 1 : 0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the grid is laid out on the next frame
		settle();
		View wrapper = (View) grid.getParent();
		float y = wrapper.getHeight() / 2f;
		drag(wrapper, 20, wrapper.getWidth() / 2f, y, y + dy / 2f, y + dy);
	}
}
