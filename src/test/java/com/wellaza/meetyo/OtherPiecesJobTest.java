/*
 * Smoke checks for smaller screens, a fragment, a custom view and the declared input method
 * service, each built on its own with Robolectric. Activities are set up and their views read. The
 * fragment is hosted in a bare FragmentActivity, the hexagon view is drawn into a bitmap and
 * sampled, and the manifest is queried through PackageManager. The fragment tests seed users and
 * comparison records on the backend before hostWhoBea attaches the fragment, because the fragment
 * is added straight away.
 */
package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellaza.meetyo.service.MyInputMethodService;
import com.wellaza.meetyo.view.CircleProgressBarView;
import com.wellaza.meetyo.view.HorizontalProBar;
import com.wellaza.meetyo.view.SexangleImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

public class OtherPiecesJobTest extends AppTestSupport {

	@Test
	public void circlePbRunsBothBarsTo100() {
		CirclePbActivity a = Robolectric.buildActivity(CirclePbActivity.class).setup().get();
		// Advances the paused main looper's clock by five seconds instead of sleeping, which is
		// long enough for both animated bars to reach 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(100, ((HorizontalProBar) a.findViewById(R.id.horizontalProBar)).getProgress());
		assertEquals(100, ((CircleProgressBarView) a.findViewById(R.id.circleProgressBar)).getProgress());
	}

	@Test
	public void lookPicPagerHoldsThePicturePage() {
		LookPicActivity a = Robolectric.buildActivity(LookPicActivity.class).setup().get();
		ViewGroup pager = a.findViewById(R.id.look_pic_pager);
		assertEquals(1, pager.getChildCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		// getCreatedFromResId tells which drawable resource the single page was given.
		assertEquals(R.drawable.head_default, shadowOf(page.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void talkTotalOpens() {
		TalkTotalActivity a = Robolectric.buildActivity(TalkTotalActivity.class).setup().get();
		// The content frame's first child is the layout root. Its first child is the title text
		// and its second is the pull-to-refresh list.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("全部说说", ((TextView) root.getChildAt(0)).getText().toString());
		assertTrue(root.getChildAt(1) instanceof PullToRefreshListView);
	}

	/**
	 * One record is made under 101 and two under 102, and the list then shows two rows, so only
	 * the 102 records appear in this history.
	 */
	@Test
	public void whoBeaFragmentLoadsThePrettierHistory() throws Exception {
		createUser("13800000001", "secret1", "小明", "1", 1);
		createUser("13800000002", "secret2", "小红", "0", 2);
		loginAs("13800000001", "secret1");
		String me = head("13800000001"), you = head("13800000002");
		call("PK/DoPK/101", "username", "13800000001", "toUser", "13800000002", "img1", me, "img2", you);
		for (int i = 0; i < 2; i++) {
			call("PK/DoPK/102", "username", "13800000001", "toUser", "13800000002", "img1", me, "img2", you);
		}
		final ListView list = inner(hostWhoBea().findViewById(R.id.his_bea_lv));
		// Rows arrive asynchronously, so the test waits for any row before it checks the exact
		// count.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("小明", text(row, R.id.his_beameN));
		assertEquals("小红", text(row, R.id.his_beayouN));
	}

	@Test
	public void whoBeaFragmentWithoutRecordsSaysSo() throws Exception {
		createUser("13800000001", "secret1", "小明", "1", 1);
		loginAs("13800000001", "secret1");
		hostWhoBea();
		waitToast("您尚未有比对记录");
	}

	private static FragmentActivity hostWhoBea() {
		// commit only schedules the transaction. executePendingTransactions runs it now, so the
		// fragment's views exist when callers look them up.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CompaerWhoBeaFragment())
				.commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void sexangleViewDrawsTheBitmapInItsSquare() {
		// The default graphics mode ignores the clip's transfer mode: what shows is where the square picture lands.
		Bitmap source = face(3);
		// The expected colour is the centre pixel of the source scaled to 100 by 100, which is the
		// square the view draws into on a 100 by 160 canvas.
		int middle = Bitmap.createScaledBitmap(source, 100, 100, false).getPixel(50, 50);
		// In mode 2 the square sits at the top: y 50 shows the picture, and y 120, below the
		// square, stays transparent.
		Bitmap circle = drawn(new SexangleImageView(app(), source, 2), 100, 160);
		assertEquals(middle, circle.getPixel(50, 50));
		assertEquals(0, circle.getPixel(50, 120));
		Bitmap hexagon = drawn(new SexangleImageView(app(), source, 1), 100, 160);
		assertEquals(middle, hexagon.getPixel(50, 80)); // centred on the height, as its touch circle is
		// Centred on a height of 160, the 100-pixel square spans y 30 to 130, so y 20 lies above
		// it and stays 0.
		assertEquals(0, hexagon.getPixel(50, 20));
	}

	@Test
	public void inputMethodServiceIsDeclaredAndStarts() throws Exception {
		PackageManager pm = app().getPackageManager();
		// The query is limited to this app's package, so exactly one service must answer the input
		// method action.
		List<ResolveInfo> found = pm.queryIntentServices(new Intent("android.view.InputMethod").setPackage(app().getPackageName()),
				PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(MyInputMethodService.class.getName(), found.get(0).serviceInfo.name);
		assertEquals("android.permission.BIND_INPUT_METHOD", found.get(0).serviceInfo.permission);
		assertEquals(R.xml.method, found.get(0).serviceInfo.metaData.getInt("android.view.im"));
		XmlResourceParser xml = app().getResources().getXml(R.xml.method);
		// Skips the document start and any other events until the first start tag, which must be
		// the input-method root.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		assertEquals("input-method", xml.getName());
		// setupService creates the service. A non-null window shows it built its input window.
		assertNotNull(Robolectric.setupService(MyInputMethodService.class).getWindow());
	}
}
