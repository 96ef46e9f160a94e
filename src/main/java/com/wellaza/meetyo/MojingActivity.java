/*
 * Shows the current user's picture beside another user's, which arrives in the intent under
 * "entity", and asks the server to compare them when one of two buttons is tapped. onCreate slides
 * the two panels in from opposite screen edges, then fills in both pictures and nicknames. Tapping
 * your own picture opens an action sheet: a camera or gallery result arrives in onActivityResult
 * and is kept in the static bp, while "delete" clears it. While bp is set, the requests send it
 * base64-encoded together with the other user's image path; otherwise they send both stored image
 * paths. A reply whose key is "1" opens a result screen with the reply's "extra" string.
 */
package com.wellaza.meetyo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.PicTools;
import com.wellaza.meetyo.tools.TakePicTools;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.MyVIewImage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔镜，拍照和比对
 */
public class MojingActivity extends BaseActivity implements View.OnClickListener,
		ActionSheet.ActionSheetListener {
	private TakePicTools takePic;
	private LinearLayout ll_top, ll_buttom;
	private ImageView left_iv, right_iv;
	private RelativeLayout left_rl, right_rl;
	private UserEntity entity;
	private Button like, bea;
	private MyVIewImage myIv, youIv;
	private TextView nickMe, nickYou;
	private TextView title;
	/**
	 * Static, so it is shared by every instance; null means no new photo has been taken and the
	 * stored head image is used. It is cleared by the delete option and in onDestroy.
	 */
	public static Bitmap bp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mojing);
		setTheme(R.style.ActionSheetStyleIOS7);
		takePic = new TakePicTools(MojingActivity.this);
		initView();
		// Must run after initView, because it writes into the views that initView looks up.
		initDate();
	}

	private void initDate() {
		// The caller must pass a UserEntity under "entity"; every later use dereferences it
		// without a check.
		entity = (UserEntity) getIntent().getSerializableExtra("entity");
		app.getImageLoader().displayImage(entity.path_small, youIv);
		// Your own picture is read from a local PNG named after your user name, not from a server
		// URL.
		app.getImageLoader().displayImage(
				"file:///sdcard/MeetYo/userHead/" + app.getUserEntity().userName
						+ ".png", myIv);
		nickMe.setText(app.getUserEntity().nickname);
		nickYou.setText(entity.nickname);
		title.setText("魔镜");
	}

	private void initView() {
		ll_top = this.findViewById(R.id.mojing_top);
		ll_buttom = this.findViewById(R.id.mojing_buttom);
		// Called right after the two panels are found, because it starts their animations.
		setAmin();
		left_iv = findViewById(R.id.iv_left);
		right_iv = findViewById(R.id.iv_right);
		left_rl = findViewById(R.id.rl_left);
		right_rl = findViewById(R.id.rl_right);
		like = findViewById(R.id.mojing_who_like);
		bea = findViewById(R.id.mojing_who_who_bea);
		myIv = findViewById(R.id.iv_me);
		youIv = findViewById(R.id.iv_you);
		nickMe = findViewById(R.id.nickname_me);
		nickYou = findViewById(R.id.nickname_you);
		title = findViewById(R.id.pub_title);
		this.findViewById(R.id.rl_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		setIcon();
		left_iv.setOnClickListener(this);
		bea.setOnClickListener(this);
		like.setOnClickListener(this);
		myIv.setOnClickListener(this);
	}

	private void setIcon() {
		right_iv.setImageDrawable(null);
		left_iv.setImageResource(R.drawable.back);
	}

	private void setAmin() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		int screenWidth = size.x;

		// The top panel starts one screen width to the left and the bottom one a screen width to
		// the right; both move to their laid-out place in 1000 ms. For example, on a
		// 1080-pixel-wide screen the top panel starts at x = -1080.
		TranslateAnimation top_anim = new TranslateAnimation(-screenWidth, 0,
				0, 0);
		top_anim.setDuration(1000);
		TranslateAnimation buttom_anim = new TranslateAnimation(screenWidth, 0,
				0, 0);
		buttom_anim.setDuration(1000);
		ll_top.startAnimation(top_anim);
		ll_buttom.startAnimation(buttom_anim);
	}

	@Override
	public void onClick(View v) {
		String url;
		RequestParams p;
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.iv_left:
		case R.id.rl_left:
			finish();
			break;
		case R.id.iv_me:
			showActionSheet();
			break;
		case R.id.mojing_who_like:
			p = new RequestParams();
			p.add("toUser", entity.userName);
			p.add("username", app.getUserEntity().userName);
			// With no new photo, the server compares the two stored image paths (img1, img2); with
			// one, it gets the other user's path plus the photo as a base64 string, at the DoPk64
			// endpoint.
			if (bp == null) {
				url = Method.DoPk(Method.SMIL);
				System.out.println(url);
				p.add("img1", app.getUserEntity().path_nohttp);
				p.add("img2", entity.path_nohttp);
			} else {
				url = Method.DoPk64(Method.SMIL);
				p.add("img", entity.path_nohttp);
				p.add("base64", PicTools.bitmaptoString(bp));
			}
			System.out.println(p.toString());
			// The progress dialog is shown in onStart and dismissed in both onSuccess and
			// onFailure.
			client.post(url, p, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					pd.setMessage("正在对比");
					pd.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					pd.dismiss();
					try {
						// Any key other than "1" is reported as no face found in the picture.
						// Unparsable JSON, or a missing "key" or "extra", lands in the catch and
						// shows a network-error toast.
						JSONObject jb = new JSONObject(new String(responseBody));
						String key = jb.getString("key");
						if ("1".equals(key)) {
							String extra = jb.getString("extra");
							Intent i = new Intent();
							i.setClass(MojingActivity.this,
									WhoLikeActivity.class);
							i.putExtra("entity", entity);
							i.putExtra("extra", extra);
							startActivity(i);
						} else {

							ToolsUtil.showToast(context, "图片未检测到人脸");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					pd.dismiss();
				}
			});
			break;
		// Same request as the like button, but for WHO_BEA, and its result opens WhoBeaActivity.
		case R.id.mojing_who_who_bea:
			p = new RequestParams();
			p.add("toUser", entity.userName);
			p.add("username", app.getUserEntity().userName);
			if (bp == null) {
				url = Method.DoPk(Method.WHO_BEA);
				System.out.println(url);
				p.add("img1", app.getUserEntity().path_nohttp);
				p.add("img2", entity.path_nohttp);
			} else {
				url = Method.DoPk64(Method.WHO_BEA);
				p.add("img", entity.path_nohttp);
				p.add("base64", PicTools.bitmaptoString(bp));
			}
			System.out.println(p.toString());
			client.post(url, p, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					pd.setMessage("正在对比");
					pd.show();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					pd.dismiss();
					try {
						JSONObject jb = new JSONObject(new String(responseBody));
						String key = jb.getString("key");
						if ("1".equals(key)) {
							String extra = jb.getString("extra");
							Intent i = new Intent();
							i.setClass(MojingActivity.this,
									WhoBeaActivity.class);
							i.putExtra("entity", entity);
							i.putExtra("extra", extra);
							startActivity(i);
						} else {

							ToolsUtil.showToast(context, "图片未检测到人脸");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToolsUtil.showToast(context, "网络错误请重试");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					pd.dismiss();
				}

				@Override
				public void onFinish() {
					pd.dismiss();
				}
			});
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet arg0, boolean arg1) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		// The indices follow the button order given in showActionSheet: 0 camera, 1 gallery, 2
		// delete.
		switch (index) {
		case 0:
			takePic.takeCamera();
			break;
		case 1:
			takePic.takePhoto();
			break;
		case 2:
			// Delete restores the stored head image and drops bp after a 100 ms delay, so later
			// comparisons go back to the stored image paths.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					app.getImageLoader().displayImage(
							"file:///sdcard/MeetYo/userHead/"
									+ app.getUserEntity().userName + ".png", myIv);
					bp = null;
				}
			}, 100);

			break;

		default:
			break;
		}
	}

	/**
	 * The order of the other buttons fixes the indices that onOtherButtonClick receives;
	 * cancelling reaches neither handler branch.
	 */
	public void showActionSheet() {
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相机", "相册", "删除")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that yields a bitmap replaces bp, so a cancelled camera or crop keeps an
		// earlier photo.
		Bitmap result = takePic.onResult(requestCode, resultCode, data);
		if (result != null) {
			bp = result;
			takePic.post2ImageView(bp, myIv);
		}

	}

	@Override
	protected void onDestroy() {
		// Because bp is static, it would otherwise carry a photo into the next time this screen is
		// opened.
		bp=null;
		super.onDestroy();
	}
}
