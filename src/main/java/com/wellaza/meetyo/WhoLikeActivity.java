/*
 * Shows a similarity comparison between two people as one circular progress bar that counts from 0
 * up to the score, next to both avatars and nicknames. initDate takes its data from either a
 * UserEntity plus an "extra" score (when no flag extra is sent) or a stored His_Who_BeaEntity,
 * then starts the count by posting the first message. The handler drives the animation by
 * reposting itself every 20 ms, carrying the value in msg.what. The share button saves a
 * screenshot and passes its path to showShare.
 */
package com.wellaza.meetyo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.Cutscreen;
import com.wellaza.meetyo.view.CircleProgressBarView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WhoLikeActivity extends BaseActivity {

	private CircleImageView me;
	private CircleImageView you;
	private TextView meN, youN;
	private CircleProgressBarView cbv;
	/**
	 * Target score; with setMax(100) the bar shows it on a 0 to 100 scale.
	 */
	private double totle;
	/**
	 * Next value to post; advanced each time a message is sent.
	 */
	private int i = 0;
	private UserEntity entity;
	private Bitmap bp;
	private int flag;
	private His_Who_BeaEntity likeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_like);
		initView();
		initDate();
	}

	private void initDate() {

		flag = getIntent().getIntExtra("flag", -1);
		if (-1 == flag) {
			entity = (UserEntity) getIntent().getSerializableExtra("entity");
			// The whole extra string must parse as a number, so "73.4" sets totle to 73.4.
			totle = Double.parseDouble(getIntent().getStringExtra("extra"));
			bp = MojingActivity.bp;
			if (bp == null) {
				// Without a bitmap from MojingActivity, the user's head is loaded from a file path
				// built from the user name.
				app.getImageLoader().displayImage(
						"file:///sdcard/MeetYo/userHead/"
								+ app.getUserEntity().userName + ".png", me);
			} else {
				me.setImageBitmap(bp);
			}

			app.getImageLoader().displayImage(entity.path_small, you);
			meN.setText(app.getUserEntity().nickname);
			youN.setText(entity.nickname);
		} else {
			likeEntity = (His_Who_BeaEntity) getIntent().getSerializableExtra(
					"likeEntity");
			totle = Double.parseDouble(likeEntity.challengeS);
			app.getImageLoader().displayImage(
					Method.imgHeadUrl + likeEntity.challengeP, me);
			app.getImageLoader().displayImage(
					Method.imgHeadUrl + likeEntity.observeP, you);
			meN.setText(likeEntity.challengeNKName);
			youN.setText(likeEntity.observeNKName);
		}

		// handler is a field set at construction, so it already exists here although declared
		// below; this sends what 0 and moves i to 1.
		handler.sendEmptyMessageDelayed(i++, 20);
	}

	// msg.what carries the progress value; reschedules itself until totle is reached
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Trace for totle 3: values 0, 1, 2 and 3 are shown; after 3, i is 4, the check fails
			// and the chain ends, while for 73.4 the last value shown is 73.
			cbv.setProgress(msg.what);
			if (i <= totle) {
				handler.sendEmptyMessageDelayed(i++, 20);
			}
		};
	};

	private void initView() {
		me = findViewById(R.id.like_me);
		you = findViewById(R.id.like_you);
		meN = findViewById(R.id.like_me_nickname);
		youN = findViewById(R.id.like_you_nickname);
		cbv = findViewById(R.id.circleProgressBarView);
		((TextView) findViewById(R.id.pub_title)).setText("比相似");
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		// Set in initView, before initDate posts the first value.
		cbv.setMax(100);

		findViewById(R.id.who_like_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Cutscreen.getAndSaveCurrentImage(WhoLikeActivity.this,
								"/MeetYo/cutScreen",
								"cut_like_" + System.currentTimeMillis(),
								new Cutscreen.CutscreenInterface() {

									@Override
									public void done(String path) {
										showShare(path);
									}
								});
					}
				});
	}

}
