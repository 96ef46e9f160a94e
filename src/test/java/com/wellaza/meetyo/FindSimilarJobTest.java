package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.meetyo.entity.UserEntity;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindSimilarJobTest extends AppTestSupport {

	@Test
	public void listsLookAlikesAndTheirProfileRefusesToFindSimilarAgain() throws Exception {
		createUser("13800000001", "pw", "我", "1", 1);
		createUser("13800000002", "pw", "小红", "0", 2);
		createUser("13800000003", "pw", "小刚", "1", 3);
		call("ChatUser/Modify/Info/2/13800000002", "qm", "今天也要开心");
		call("ChatUser/Modify/Info/2/13800000003", "qm", "保密");
		loginAs("13800000001", "pw");
		UserEntity me = new UserEntity();
		me.existsPath = head("13800000001");

		FindSimilarityActivity screen = Robolectric.buildActivity(FindSimilarityActivity.class,
				new Intent().putExtra("Entity", me)).setup().get();
		ListView list = inner(screen.findViewById(R.id.pull_refresh_list));
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		int red = "小红".equals(text(list.getChildAt(0), R.id.xiangsi_item_nickname)) ? 0 : 1;
		View row = list.getChildAt(red);
		UserEntity shown = (UserEntity) list.getAdapter().getItem(red);
		assertEquals(shown.similar + "%", text(row, R.id.xiangsi_item_similar));
		assertEquals(Period.between(LocalDate.of(1995, 5, 20), LocalDate.now()).getYears() + "岁",
				text(row, R.id.xiangsi_item_age));
		assertEquals("今天也要开心", text(row, R.id.xiangsi_item_shuoshuo));
		// her row, as the list recycles it for him, whose signature is hidden, shows none
		assertEquals("", text(list.getAdapter().getView(1 - red, row, list), R.id.xiangsi_item_shuoshuo));
		list.getAdapter().getView(red, row, list);
		assertEquals(R.drawable.nv, shadowOf(((TextView) row.findViewById(R.id.xiangsi_item_nickname))
				.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals(R.drawable.nan, shadowOf(((TextView) list.getChildAt(1 - red).findViewById(R.id.xiangsi_item_nickname))
				.getCompoundDrawables()[2]).getCreatedFromResId());

		list.performItemClick(row, red, red);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), profile.getComponent().getClassName());
		OtherActivity other = Robolectric.buildActivity(OtherActivity.class, profile).setup().get();
		settle();
		other.findViewById(R.id.other_zhaoxiangsi).performClick();
		assertEquals("查找相似后无法再次查找", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
