/*
 * Shows a two-person beauty comparison: two avatars, two nicknames, two bars that count up to each
 * score, and a line naming the higher scorer. initView binds views and creates both Timers, then
 * initDate reads either a UserEntity with an "extra" score string (when no flag extra is present)
 * or a stored His_Who_BeaEntity, and calls doProgress. The timers run off the main thread and post
 * to the handler, which is the only place the bars change; onDestroy cancels both timers. The
 * share button saves a screenshot and passes its path to showShare.
 */
package com.wellaza.meetyo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.Cutscreen;
import com.wellaza.meetyo.view.HorizontalProBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class WhoBeaActivity extends BaseActivity {

	private CircleImageView me;
	private CircleImageView you;
	private TextView meN, youN;
	private HorizontalProBar hpb1, hpb2;
	private UserEntity entity;
	/**
	 * observerS is the other person's score and drives hpb2; challengerS is the current user's and
	 * drives hpb1.
	 */
	private double observerS;
	private double challengerS;
	private Timer t1, t2;
	private TextView result;
	private Bitmap bp;
	private His_Who_BeaEntity beaEntity;
	private TimerTask tt1, tt2;
	private int flag;
	/**
	 * Progress counters for hpb1 and hpb2, each advanced only by its own timer task.
	 */
	int i = 0;
	int j = 0;

	/**
	 * Created on the thread that builds the activity, so progress updates land on the main thread;
	 * what 1 carries hpb1's value in arg1, what 2 carries hpb2's in arg2.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				hpb1.setProgress(msg.arg1);
				break;
			case 2:
				hpb2.setProgress(msg.arg2);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_bea);
		initView();
		initDate();
	}

	private void initDate() {
		// -1 is the default when no flag extra was sent, selecting the live-comparison path.
		flag = getIntent().getIntExtra("flag", -1);
		if (flag == -1) {
			entity = (UserEntity) getIntent().getSerializableExtra("entity");
			String extra = getIntent().getStringExtra("extra");
			// extra holds "challenger,observer": for "87.5,92" index is 4, challengerS is 87.5 and
			// observerS is 92.0; with no comma index is -1 and substring(0, -1) throws.
			int index = extra.indexOf(",");
			observerS = Double.parseDouble(extra.substring(index + 1, extra.length()));
			challengerS = Double.parseDouble(extra.substring(0, index));

			// A bitmap left in MojingActivity.bp is shown for the current user; otherwise the
			// user's small image path is loaded.
			bp = MojingActivity.bp;
			if (bp == null) {
				app.getImageLoader().displayImage(app.getUserEntity().path_small,
						me);
			} else {
				me.setImageBitmap(bp);
			}
			app.getImageLoader().displayImage(entity.path_small, you);
			meN.setText(app.getUserEntity().nickname);
			youN.setText(entity.nickname);
			doProgress();
		} else {
			beaEntity = (His_Who_BeaEntity) getIntent().getSerializableExtra(
					"beaEntity");
			observerS = Double.parseDouble(beaEntity.observeS);
			challengerS = Double.parseDouble(beaEntity.challengeS);
			app.getImageLoader().displayImage(Method.imgHeadUrl + beaEntity.observeP, you);
			// In a stored record the challenger is the current side, so challengeP and
			// challengeNKName fill the me views and the observer fields fill the you views.
			app.getImageLoader().displayImage(Method.imgHeadUrl + beaEntity.challengeP, me);
			meN.setText(beaEntity.challengeNKName);
			youN.setText(beaEntity.observeNKName);
			doProgress();
		}

		// entity is only non-null on the flag -1 path, so its null check picks where the
		// observer's name comes from; a higher challenger score always names the current user.
		if (observerS > challengerS) {
			if(entity == null){
				result.setText(beaEntity.observeNKName + "更美哦");
			}else{
				result.setText(entity.nickname + "更美哦");
			}
		} else if (challengerS > observerS) {
			result.setText(app.getUserEntity().nickname + "更美哦");
		} else if (observerS == challengerS) {
			result.setText("佩服两人真是有缘有缘");
		}
	}

	/**
	 * Each task fires every 20 ms from time 0 and sends the counter before incrementing, stopping
	 * once the counter exceeds the score, so the bar ends at the whole part of it: for challengerS
	 * 87.5 it sends 0 to 87, then i becomes 88 and t1 is cancelled after 88 ticks, about 1.76 s.
	 */
	private void doProgress() {

		tt1 = new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = i++;
				msg.sendToTarget();
				if (i > challengerS) {
					t1.cancel();
				}
			}
		};
		t1.schedule(tt1, 0, 20);

		tt2 = new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg2 = j++;
				msg.sendToTarget();
				if (j > observerS) {
					t2.cancel();
				}
			}
		};
		t2.schedule(tt2, 0, 20);
	}

	private void initView() {
		result = findViewById(R.id.who_bea_result);
		me = findViewById(R.id.who_bea_me);
		you = findViewById(R.id.who_bea_you);
		meN = findViewById(R.id.who_bea_meN);
		youN = findViewById(R.id.who_bea_youN);
		hpb1 = findViewById(R.id.horizontalProBar1);
		hpb2 = findViewById(R.id.horizontalProBar2);
		((TextView) findViewById(R.id.pub_title)).setText("比谁美");
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Must exist before initDate calls doProgress, which schedules its tasks on these
		// instances.
		t1 = new Timer();
		t2 = new Timer();

		findViewById(R.id.who_bea_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Cutscreen.getAndSaveCurrentImage(WhoBeaActivity.this,
								"/MeetYo/cutScreen",
								"cut_bea_" + System.currentTimeMillis(),
								new Cutscreen.CutscreenInterface() {

									@Override
									public void done(String path) {
										showShare(path);
									}
								});
					}
				});
	}

	@Override
	protected void onDestroy() {

		// Cancelling stops the timers from running their tasks again once the activity is
		// destroyed.
		if (t1 != null) {
			t1.cancel();
			t1 = null;
		}
		if (t2 != null) {
			t2.cancel();
			t2 = null;
		}

		super.onDestroy();
	}

}
