/*
 * Shows another user's profile: their nickname, avatar, latest post with like and reply counts,
 * signature, and on a second scroll page their labels, age, photos and profile fields. The Intent
 * extra "flag" picks the source: a passed UserEntity, or an instant-messaging user name resolved
 * by a server lookup. Every network result is parsed into the shared entity field and redrawn
 * through upDate, and checkFriend refreshes isFriend. Buttons act on whatever entity holds at
 * click time: report, like, find similar, add friend or open chat, and step to the next or
 * previous user.
 */
package com.wellaza.meetyo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaza.meetyo.Application.App;
import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.control.Controller;
import com.wellaza.meetyo.control.Event;
import com.wellaza.meetyo.entity.LocationEntity;
import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.wellaza.meetyo.view.ScrollViewContainer;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherActivity extends BaseActivity {
	/**
	 * Instant-messaging user name from the Intent; it is set only when flag is 2.
	 */
	private String HXUserName;
	public static Button addF;
	/**
	 * Set only by checkFriend; the add-friend button reads it to choose between sending a contact
	 * request and opening a chat.
	 */
	private boolean isFriend = false;
	private TextView brand, star, game, food, tour, sport, book, music,
			movie_type, love_status, job_type, visit_addr, birth_addr,qm,
			mettle;
	private TextView age;
	private TextView title;
	/**
	 * -1 means no "flag" extra was passed. Only that case keeps the next and previous buttons
	 * visible and allows find-similar.
	 */
	private int flag;
	private LinearLayout horizontalScrollView;
	private ImageView ivLeft, ivRight;
	private ImageView scanN;
	private ImageView scanP;
	public static TextView content, zanNum, pinglunNum;
	private ImageView pic,scrollPic;
	private ImageView zanIcon;
	private ProgressBar bar;
	private ScrollViewContainer svc;
	/**
	 * Last page reported by the ScrollViewContainer. It lets the listener skip repeated reports of
	 * the same page.
	 */
	private int svcCurrentPage;
	private LinearLayout ll;
	private AlertDialog reportDialog;
	/**
	 * The user being shown. Every loader overwrites it and every click handler reads it, so all
	 * actions follow the latest loaded user.
	 */
	private UserEntity entity,entity1;

	private CheckBox zan;
	/**
	 * Copy of entity.hasPoint used by upDate to set the like box: "1" checked, "0" unchecked.
	 */
	private String hasPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_info);
		// initView must run first, because initData calls upDate and setVisibility on views it
		// looks up.
		initView();
		initData();
	}

	/**
	 * 初始化数据，接收传过来的值，并判断跳转到此页面的来源
	 */
	private void initData() {
		// Default -1 covers starts without the extra. Values other than -1 and 2 fall to the last
		// branch.
		flag = getIntent().getIntExtra("flag", -1);
		
		
		// Draws the passed entity at once, then loadUser fetches a fuller copy and draws it again.
		if (-1 == flag) {
			entity = (UserEntity) getIntent().getSerializableExtra("entity");
			checkFriend(entity.HX_UserName);
			upDate(entity);
			loadUser();
		}else if (2 == flag) {
			scanN.setVisibility(View.INVISIBLE);
			scanP.setVisibility(View.INVISIBLE);
			HXUserName = getIntent().getStringExtra("HXUserName");
			//根据环信id获取用户信息
			loadUserByHXName(HXUserName);
			checkFriend(HXUserName);
		}else {
			scanN.setVisibility(View.INVISIBLE);
			scanP.setVisibility(View.INVISIBLE);
			entity = (UserEntity) getIntent().getSerializableExtra("entity");
			checkFriend(entity.HX_UserName);
			upDate(entity);
			loadUser();
		}

	}

	/**
	 * 根据环信名字加载用户信息
	 * @param hxUserName
	 */
    private void loadUserByHXName(String hxUserName) {
		// Sends the name as the "hxname" query parameter. The progress dialog spans the request
		// from onStart to onFinish.
		RequestParams p  = new RequestParams();
		p.add("hxname", hxUserName);
		client.get("https://chat.example:6666/meetya/ChatUser/Users/by/hx/name", p, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在加载");
				pd.show();
			}
			
			@Override
			public void onFinish() {
				pd.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray array = new JSONArray(new String(responseBody));
					// Each array element is parsed and drawn in turn, so with several matches the
					// last one stays in entity. An empty array changes nothing on screen.
					for (int i = 0; i < array.length(); i++) {
						entity = parseUser(array.getJSONObject(i));
						upDate(entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * 判断是否为好友
     * @param HXname
     */
	private void checkFriend(String HXname) {
		// The result is kept in isFriend, which decides whether the add-friend button starts a
		// chat or sends a request. Controller.handler also gets IS_FRIEND for a contact and
		// IS_NOT_FRIEND otherwise.
		if (((DemoHXSDKModel) DemoHXSDKHelper
				.getInstance().getModel()).getContactList().containsKey(HXname)) {
			isFriend = true;
			Message msg = Controller.handler.obtainMessage();
			msg.what = Event.IS_FRIEND;
			msg.sendToTarget();
		} else {
			isFriend = false;
			Message msg = Controller.handler.obtainMessage();
			msg.what = Event.IS_NOT_FRIEND;
			msg.sendToTarget();
		}
	}

	/**
	 * Fills the top page. The like box is cleared first, so a hasPoint other than "1" or "0"
	 * leaves it unchecked; a value of "1" then rechecks it.
	 */
	void upDate(UserEntity ent) {
		zan.setChecked(false);
		ToolsUtil.setGender(entity.gender,context,title);
		
		title.setText(ent.nickname);
		app.getImageLoader().displayImage(ent.path_small, pic);
		
		Map<String, Object> lastSpeech = entity.lastSpeech;
		// With no latest post, a placeholder text and zero counts are shown. Values are turned
		// into text by string concatenation.
		if (!lastSpeech.isEmpty()) {
			content.setText(lastSpeech.get("content") + "");
			zanNum.setText(lastSpeech.get("point") + "");
			pinglunNum.setText(lastSpeech.get("replyNum") + "");
		} else {
			content.setText("此用户很懒，什么都没留下");
			zanNum.setText("0");
			pinglunNum.setText("0");
		}
		app.getImageLoader().displayImage(entity.path_small, pic);
		
		hasPoint = entity.hasPoint;
		
	
		if ("1".equals(hasPoint)) {
			zan.setChecked(true);
		} else if ("0".equals(hasPoint)) {
			zan.setChecked(false);
			}

		// Signature comes from the "qm" entry of the entity's property map.
		String userQm = entity.getPorp().get("qm");
		qm.setText(userQm);

	}

	private void loadUser() {//根据用户名获取信息
		// Uses its own new client, not the inherited one, and shows no progress dialog. Failures
		// are ignored, so the Intent copy stays on screen.
		AsyncHttpClient client = new AsyncHttpClient();
		// Request path is the user-info base, "/", the shown user's name, then "fromU" with the
		// logged-in user's name. The reply is one JSON object, not an array.
		client.get(Method.getUserInfo()+"/"+entity.userName+"?fromU="+App.getInstance().getUserEntity().userName, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(new String(responseBody));
						// The parsed copy replaces entity, so later clicks use the server data.
						entity = parseUser(jsonObject);
						upDate(entity);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
			});
	}

	/**
	 * Looks up every view and wires every click and scroll listener. Handlers read entity when
	 * they fire, not when they are set up.
	 */
	private void initView() {
		birth_addr = findViewById(R.id.scan_birth_addr);
		visit_addr = findViewById(R.id.scan_visit_addr);
		job_type = findViewById(R.id.scan_job_type);
		mettle = findViewById(R.id.scan_mettle);
		love_status = findViewById(R.id.scan_love_status);
		movie_type = findViewById(R.id.scan_movie_type);
		music = findViewById(R.id.scan_music);
		book = findViewById(R.id.scan_book);
		sport = findViewById(R.id.scan_sport);
		tour = findViewById(R.id.scan_tour);
		food = findViewById(R.id.scan_food);
		game = findViewById(R.id.scan_game);
		star = findViewById(R.id.scan_star);
		brand = findViewById(R.id.scan_brand);
		age = findViewById(R.id.scan_age);
		horizontalScrollView = findViewById(R.id.horizontalScrollView_ll);
		
		qm = findViewById(R.id.other_qm);
	
		zanIcon = findViewById(R.id.scan_zan_icon);
		bar = findViewById(R.id.scan_bar);

		scanN = findViewById(R.id.scan_next);
		scanN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next and previous differ only in the parameter name loadEntity sends; both pass
				// the current entity.
				loadEntity("hx_username",entity);
			}
		});
		scanP = findViewById(R.id.scan_pre);
		scanP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadEntity("areaID",entity);
			}
		});
		pic = findViewById(R.id.other_pic);
		findViewById(R.id.commen).setBackground(null);
		content = findViewById(R.id.shuoshuo_content);
		zanNum = findViewById(R.id.shuoshuo_zan);
		pinglunNum = findViewById(R.id.shuoshuo_pinglun);
		
		//滚动＋详细信息
		scrollPic = findViewById(R.id.im_scroll);
		ll = findViewById(R.id.ll5);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the post detail only when the shown user has a latest post; otherwise a
				// toast says there is none.
				if (entity.lastSpeech.isEmpty()) {
					ToolsUtil.showToast(context, "并没有说说~~");
				} else {
					Intent intent = new Intent(OtherActivity.this,
							TalkInDetailActivity.class);
					intent.putExtra("entity", entity);
					startActivity(intent);
				}
			}
		});
		svc = findViewById(R.id.scrollViewContainer1);
		// Seeds the tracked page from the container, so a first report of that page triggers no
		// redraw.
		svcCurrentPage = svc.getCurrentPageNum();
		svc.setOnPageChangeListener(new ScrollViewContainer.OnPageChangeListener() {
			// 滚动
			@Override
			public void onPageChange(int currentPage) {
				if (svcCurrentPage != currentPage) {
					svcCurrentPage = currentPage;
					// Any page other than 0 counts as the detail page and is filled from entity on
					// each arrival.
					if (svcCurrentPage != 0) {
						scrollPic.setImageResource(R.drawable.scroll_down);
						Map<String, String> porp = entity.getPorp();
						List<Map<String, String>> lbls = entity.getLbls();
						// Builds the label list newest-first, starting from null. For labels a
						// then b, the string becomes "a,null", then "b,a,null". Cutting at the
						// last comma leaves "b,a". With no labels, myLbls stays null and the
						// mettle text is untouched.
						String myLbls = null;
						for (int i = 0; i < lbls.size(); i++) {
							Map<String, String> label = lbls.get(i);
							myLbls = label.get("lblName") + "," + myLbls;
						}
						if (myLbls != null) {
							int index = myLbls.lastIndexOf(",");
							mettle.setText(myLbls.substring(0, index));
						}
						// 年龄
						try {
							// Age is computed from the birthday. On a ParseException the age text
							// keeps its previous value.
							age.setText(ToolsUtil.calcAge(entity.birthday)
									+ "岁");
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// The avatar comes first in the strip, at 420 by 420 pixels with a
						// 10-pixel right gap. The same layout params are reused for every photo.
						final ImageView ihead = new ImageView(context);
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(420, 420);
						p.setMargins(0, 0, 10, 0);
						ihead.setLayoutParams(p);
						ihead.setScaleType(ImageView.ScaleType.FIT_XY);
						app.getImageLoader().displayImage(entity.path_small,
								ihead, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										// Each image view joins the strip when its load starts, so
										// a placeholder or blank tile appears before the bitmap
										// arrives.
										horizontalScrollView.addView(ihead);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
						// One tile per entry in getImgs. Each path_small is appended to
						// Method.imgHeadUrl, and a local placeholder drawable shows until the
						// download lands.
						for (int i = 0; i < entity.getImgs().size(); i++) {
							final ImageView im = new ImageView(context);
							im.setLayoutParams(p);
							im.setScaleType(ImageView.ScaleType.FIT_XY);
							im.setImageResource(R.drawable.qianse2);
							app.getImageLoader()
									.displayImage(
											Method.imgHeadUrl
													+ entity.getImgs()
															.get(i)
															.get("path_small"),
											im, new ImageLoadingListener() {
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
													horizontalScrollView
															.addView(im);
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
												}

												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
												}
											});
						}

						birth_addr.setText(porp.get("birth_addr"));
						visit_addr.setText(porp.get("visit_addr"));
						job_type.setText(porp.get("job_type"));
						// Love status goes through ToolsUtil.setLove_status, not straight from the
						// map.
						love_status.setText(ToolsUtil.setLove_status(porp
								.get("love_status")));
						movie_type.setText(porp.get("movie_type"));
						music.setText(porp.get("music"));
						book.setText(porp.get("book"));
						sport.setText(porp.get("sport"));
						tour.setText(porp.get("tour"));
						food.setText(porp.get("food"));
						game.setText(porp.get("game"));
						star.setText(porp.get("star"));
						brand.setText(porp.get("brand"));
						
					} else {
						// Returning to page 0 clears the strip. The next visit to the detail page
						// adds the avatar and photos again without duplicates.
						scrollPic.setImageResource(R.drawable.scroll_up);
						horizontalScrollView.removeAllViews();
					}

				}
			}
		});

		ivLeft = findViewById(R.id.iv_left);
		ivRight = findViewById(R.id.iv_right);
		ivLeft.setImageResource(R.drawable.back);
		ivRight.setImageResource(R.drawable.jubao);
		title = findViewById(R.id.pub_title);
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Dialog is built once and reused by the report icon. The positive action sits on the
		// negative button, labelled with the confirm text.
		reportDialog = new AlertDialog.Builder(this).setMessage("是否要举报该用户？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams p = new RequestParams();
						p.add("username", app.getUserEntity().userName);
						p.add("to_username", entity.userName);
						// act "1" marks a report, while the like box sends act 0 to the same
						// endpoint.
						p.add("act", "1");
						p.add("desc", "违反软件规范，散布有害信息");
						client.post(Method.PointOrReport(), p,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										try {
											JSONObject jb = new JSONObject(
													new String(responseBody));
											String key = jb.getString("key");
											// Both key branches show the server's "result" text,
											// so success and refusal differ only in the message.
											if ("1".equals(key)) {
												ToolsUtil.showToast(context,
														jb.getString("result"));

											} else {
												ToolsUtil.showToast(context,
														jb.getString("result"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										ToolsUtil.showToast(context, "网络错误请重试");
									}
								});

					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportDialog.show();
			}
		});
		findViewById(R.id.iv_mojing).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherActivity.this,
						MojingActivity.class);
				intent.putExtra("entity", entity);
				startActivity(intent);
			}
		});

		//点赞
		zan = findViewById(R.id.other_zan);
		// Each tap posts a like request. The box state comes from the click itself and is not
		// reset from the reply.
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams p = new RequestParams();
				p.put("username", app.getUserEntity().userName);
				p.put("to_username", entity.userName);
				// Sent as an Integer through put, unlike the report's string added through add.
				p.put("act", Integer.valueOf(0));
				client.post(Method.PointOrReport(), p,
						new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode, 
											Header[] headers, byte[] responseBody) {
										try {
											JSONObject jb = new JSONObject(new String(responseBody));
											String key = jb.getString("key");
											if ("1".equals(key)) {
												ToolsUtil.showToast(context,
														jb.getString("result"));

											} else {
												ToolsUtil.showToast(context,jb.getString("result"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFinish() {
									};

								});
				
			}
		});

		// 查找相似
		findViewById(R.id.other_zhaoxiangsi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any flag other than -1 blocks another similarity search with a toast.
						if (flag != -1) {
							ToolsUtil.showToast(context, "查找相似后无法再次查找");
						} else {
							Intent intent = new Intent(OtherActivity.this,
									FindSimilarityActivity.class);
							intent.putExtra("Entity", entity);
							OtherActivity.this.startActivity(intent);
						}
					}
				});
		/**
		 * 添加好友
		 */
		addF = findViewById(R.id.other_addfriend);
		addF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserEntity user = app.getUserEntity();
				// Comparing instant-messaging names stops users from adding themselves.
				if (user.HX_UserName.equals(entity.HX_UserName)) {
					ToolsUtil.showToast(context, "不能添加自己为好友");
				} else {
					if (!isFriend) {
						pd.setMessage("添加好友信息正在发送");
						pd.show();
						// addContact runs on a plain thread. The dialog and toasts are posted back
						// with runOnUiThread because Android views may only be touched on the UI
						// thread.
						new Thread() {

							public void run() {
								try {
									String s = getResources().getString(R.string.Add_a_friend);
									EMContactManager.getInstance().addContact(entity.HX_UserName, s);
									System.out.println(app.getUserEntity().userName);
									runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();
											String s1 = getResources().getString(R.string.send_successful);
											ToolsUtil.showToast(context, s1);
										}
									});
								} catch (final Exception e) {
									runOnUiThread(new Runnable() {
										public void run() {
											pd.dismiss();
											String s2 = getResources().getString(R.string.Request_add_buddy_failure);
											ToolsUtil.showToast(context, s2);
										}
									});
								}
							}
						}.start();
					} else {
						// Existing contacts get a chat screen keyed by their instant-messaging
						// name, with the nickname passed for display.
						Intent i = new Intent(context, ChatActivity.class);
						i.putExtra("userId", entity.HX_UserName);
						i.putExtra("nickName", entity.nickname);
						startActivity(i);
					}
				}
			}
		});

	}

	/**
	 * Fetches a neighbouring user for the next and previous buttons. Both labels send the current
	 * user's instant-messaging name under the label as the key. Also sends the saved gender filter
	 * and the logged-in user's name.
	 */
	private void loadEntity(String lable,UserEntity ue) {
		RequestParams p = new RequestParams();
		LocationEntity locationEntity = app.locationEntity;
		
		// Gender is sent only when one is saved, so -1 means no filter.
		int g = app.shared.getInt("gender", -1);
		if (g != -1) {
			p.add("gender", g + "");
		}
		
		if("areaID".equals(lable)){//上一个
			p.put(lable, ue.HX_UserName);
		}else if("hx_username".equals(lable)){//下一个
			p.put(lable, ue.HX_UserName);
		}
		p.add("myUsername", app.getUserEntity().userName);
		System.out.println(p.toString());
		// Always requests page 1 of the refresh endpoint. The dialog runs from onStart to
		// onFinish, which follows both success and failure.
		client.get(Method.reFreshPage(1), p, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在加载最新");
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					System.out.println("刷新 数据" + new String(responseBody));
					JSONArray array = new JSONArray(new String(responseBody));
					if (array.length() != 0) {
						System.out.println(array.length());
						// Every element is parsed into entity, so only the last one is kept and
						// shown.
						for (int i = 0; i < array.length(); i++) {
							JSONObject entityObject = array.getJSONObject(i);
							entity = parseUser(entityObject);
						}
						// Friend status is checked again so the add-friend button matches the
						// newly shown user.
						checkFriend(entity.HX_UserName);
						upDate(entity);
					} else {
						// An empty array means there is no other user; the current one stays on
						// screen.
						ToolsUtil.showToast(context, "当前是最新数据");
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToolsUtil.showToast(context, "网络错误请重试");
			}

			@Override
			public void onFinish() {
				pd.dismiss();
			}
		});
	}
}
