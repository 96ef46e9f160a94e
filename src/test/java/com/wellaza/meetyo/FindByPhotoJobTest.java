package com.wellaza.meetyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.wellaza.meetyo.entity.UserEntity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class FindByPhotoJobTest extends AppTestSupport {

	private HomeActivity home;
	private GridView grid;

	private void openFindTab() throws Exception {
		createUser("13800000001", "pw", "我", "1", 1);
		createUser("13800000002", "pw", "小红", "0", 2);
		createUser("13800000003", "pw", "小刚", "1", 3);
		home = Robolectric.buildActivity(HomeActivity.class, loginAs("13800000001", "pw")).setup().get();
		grid = inner(home.findViewById(R.id.pull_refresh_grid));
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		home.findViewById(R.id.rb_left).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_zhaoren).getVisibility());
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** Answers the picker (request 3) and then the cropper it starts with the cropped picture. */
	private void pick(Bitmap cropped, int cropRequest) {
		IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(3, picker.requestCode);
		shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(cropRequest, crop.requestCode);
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		settle();
	}

	@Test
	public void albumPhotoFindsTheLookAlikesMostAlikeFirst() throws Exception {
		openFindTab();
		sheet(home, R.id.home_find, "相册");
		pick(face(2), 2);
		home.findViewById(R.id.home_find_button).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 3);
		UserEntity first = (UserEntity) grid.getAdapter().getItem(0);
		assertEquals("小红", first.nickname);
		assertTrue(Double.parseDouble(first.similar) > Double.parseDouble(((UserEntity) grid.getAdapter().getItem(1)).similar));
	}

	@Test
	public void noPhotoOrNoFaceShowsAToast() throws Exception {
		openFindTab();
		home.findViewById(R.id.home_find_button).performClick();
		assertEquals("请选择人物图片然后查找", ShadowToast.getTextOfLatestToast());

		Bitmap plain = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.GRAY);
		mediaScanner();
		sheet(home, R.id.home_find, "相机");
		pick(plain, 100);
		home.findViewById(R.id.home_find_button).performClick();
		waitToast("请上传正脸照片，刚才小弟刚才眼拙了。。。");

		sheet(home, R.id.home_find, "删除");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the photo is reset 100 ms later
		assertEquals(R.drawable.find_bg, shadowOf(((ImageView) home.findViewById(R.id.home_find)).getDrawable()).getCreatedFromResId());
		home.findViewById(R.id.home_find_button).performClick();
		assertEquals("请选择人物图片然后查找", ShadowToast.getTextOfLatestToast());
	}
}
