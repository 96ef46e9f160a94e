/*
 * Shows two paged histories of records fetched from the server, one in a pull-to-refresh grid and
 * one in a pull-to-refresh list, with a radio group choosing which is visible. onCreate binds
 * views, then registers listeners, then loads the first page for whichever radio button starts
 * checked. Switching tabs loads a tab's first page only while its list is still empty, and pulling
 * up appends the next page. Each tab keeps its own entity list, page counter and adapter; an
 * adapter is created on the first non-empty response and afterwards only notified. The right title
 * button toggles the visible adapter into selection mode, and a second press posts the checked
 * rows' IDs for deletion, removing them locally once the server answers key "1".
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.WhoBeaAdapter;
import com.wellaza.meetyo.adapter.WhoLikeAdapter;
import com.wellaza.meetyo.entity.His_Who_BeaEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two title-bar buttons that initView registers.
 */
public class MoJingHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	private RadioGroup rg;
	private LinearLayout beall;
	private ImageView left_iv, right_iv;
	private TextView title;
	private RelativeLayout left_rl, right_rl;
	/**
	 * The grid shows likeList through likeAdapter and the list shows beaList through beaAdapter;
	 * whichPage (1 for the grid, 2 for the list) tells onClick which pair to act on.
	 */
	private PullToRefreshGridView gv;
	private PullToRefreshListView lv;
	private WhoLikeAdapter likeAdapter;
	private WhoBeaAdapter beaAdapter;
	// 哪个Page
	private int whichPage = 1;
	// 谁被我魔镜了
	private List<His_Who_BeaEntity> beaList = new ArrayList<His_Who_BeaEntity>();
	// 我魔镜谁了
	private List<His_Who_BeaEntity> likeList = new ArrayList<His_Who_BeaEntity>();
	// 一个临时的添加list 因为我想判断获取回来的list是否为空，如果为空就说明到头了
	private List<His_Who_BeaEntity> tempBeaList = new ArrayList<His_Who_BeaEntity>();

	// 谁被我魔镜了 历史
	private int beaPage = 1;
	/**
	 * Both page counters start at 1 and grow by one only after a page returns a non-empty array,
	 * so an empty, failed or unparsable response leaves the same page to be requested again.
	 */
	private int beaSize = 20;
	// 相思历史
	private int likePage = 1;
	/**
	 * Both page sizes are 20; the list tab's pull-up request also passes this value.
	 */
	private int likeSize = 20;

	/**
	 * Order matters: initListenrer dereferences rg, gv and lv, which initView looks up, and
	 * initDate reads the radio group's checked ID, so views must be bound first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mojing_history);
		initView();
		initListenrer();
		initDate();
	}

	/**
	 * Loads the first page for the tab the layout starts checked and records it in whichPage; if
	 * neither ID is checked nothing loads and whichPage keeps its initial 1.
	 */
	private void initDate() {
		switch (rg.getCheckedRadioButtonId()) {
		case R.id.his_xiangsi:
			whichPage = 1;
			initLike();

			break;
		case R.id.his_sheimei:
			whichPage = 2;
			initBea();
			break;

		default:
			break;
		}
	}

	/**
	 * 查的是相似历史
	 */
	private void initLike() {
		// Requests likePage of likeSize records; the shared progress dialog is shown in onStart
		// and dismissed in onFinish, which runs after success or failure alike.
		client.get(Method.PKRecord(app.getUserEntity().userName, likePage,
				likeSize, 101), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在查询");
				pd.show();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body must be a JSON array; a non-array body throws JSONException, which
					// is only printed, so no toast appears and likePage is not advanced.
					JSONArray ja = new JSONArray(new String(responseBody));
					if (ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							His_Who_BeaEntity entity = new His_Who_BeaEntity();

							// Every field is read with getString, so each object must carry every
							// one of these keys or parsing stops with JSONException.
							entity.challengeNKName = jb
									.getString("challengeNKName");
							entity.challengeP = jb.getString("challengeP");
							entity.challengeS = jb.getString("challengeS");
							entity.challengeU = jb.getString("challengeU");
							entity.del_flag = jb.getString("del_flag");
							entity.observeNKName = jb
									.getString("observeNKName");
							entity.observeP = jb.getString("observeP");
							entity.observeS = jb.getString("observeS");
							entity.observeU = jb.getString("observeU");
							entity.pkID = jb.getString("pkID");
							entity.pkTime = jb.getString("pkTime");
							entity.pkType = jb.getString("pkType");
							likeList.add(entity);

						}
						// The adapter is built and bound to the grid on the first non-empty page;
						// later pages add to likeList and only call notifyDataSetChanged.
						if (likeAdapter == null) {
							likeAdapter = new WhoLikeAdapter(likeList, context);
							gv.setAdapter(likeAdapter);
						} else {
							likeAdapter.notifyDataSetChanged();
						}
						// Advanced only after a non-empty page, so after pages 1 and 2 load,
						// likePage is 3 and the next pull-up asks for page 3.
						likePage++;
					} else {
						// An empty array leaves likePage unchanged and shows a toast instead of
						// touching the adapter.
						ToolsUtil.showToast(context, "您尚未有比对记录");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFinish() {
				pd.dismiss();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToolsUtil.showToast(context, "网络错误请重试");

			};
		});

	}

	/**
	 * 查的是谁被我魔镜
	 */
	private void initBea() {

		// Same flow as initLike for the list tab, using beaPage and beaSize with 102 in place of
		// 101, and filling beaList and beaAdapter on lv.
		client.get(Method.PKRecord(app.getUserEntity().userName, beaPage, beaSize,
				102), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在查询");
				pd.show();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONArray ja = new JSONArray(new String(responseBody));
					if (ja.length() != 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							His_Who_BeaEntity entity = new His_Who_BeaEntity();

							entity.challengeNKName = jb
									.getString("challengeNKName");
							entity.challengeP = jb.getString("challengeP");
							entity.challengeS = jb.getString("challengeS");
							entity.challengeU = jb.getString("challengeU");
							entity.del_flag = jb.getString("del_flag");
							entity.observeNKName = jb
									.getString("observeNKName");
							entity.observeP = jb.getString("observeP");
							entity.observeS = jb.getString("observeS");
							entity.observeU = jb.getString("observeU");
							entity.pkID = jb.getString("pkID");
							entity.pkTime = jb.getString("pkTime");
							entity.pkType = jb.getString("pkType");
							beaList.add(entity);

						}
						if (beaAdapter == null) {
							beaAdapter = new WhoBeaAdapter(beaList, context);
							lv.setAdapter(beaAdapter);
						} else {
							beaAdapter.notifyDataSetChanged();
						}
						beaPage++;
					} else {
						ToolsUtil.showToast(context, "您尚未有比对记录");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFinish() {
				pd.dismiss();
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToolsUtil.showToast(context, "网络错误请重试");

			};
		});
	}

	/**
	 * Both title buttons route to onClick; the grid starts visible and the list hidden, matching a
	 * start on the grid tab.
	 */
	private void initView() {
		rg = findViewById(R.id.mojing_his_rg);
		beall = findViewById(R.id.his_bea_ll);
		left_iv = findViewById(R.id.iv_left);
		right_iv = findViewById(R.id.iv_right);
		title = findViewById(R.id.pub_title);
		title.setText("魔镜历史");
		findViewById(R.id.rl_right).setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		left_iv.setImageResource(R.drawable.back);
		right_iv.setImageResource(R.drawable.his_edit);
		gv = findViewById(R.id.his_like_gv);
		gv.setVisibility(View.VISIBLE);
		lv = findViewById(R.id.his_bea_lv);
		lv.setVisibility(View.GONE);
	}

	private void initListenrer() {

		// On a tab switch the first page is fetched only when that tab's list is empty, so
		// returning to a loaded tab keeps its rows and page counter.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.his_xiangsi:
					whichPage = 1;
					if (likeList.isEmpty()) {
						initLike();
					}
					gv.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					right_iv.setImageResource(R.drawable.his_edit);
					if (likeAdapter != null) {
						// Both adapters leave selection mode and the right icon resets to the edit
						// image, so a selection started on one tab is dropped whenever the tab
						// changes.
						likeAdapter.del(false);
					}
					if (beaAdapter != null) {
						beaAdapter.del(false);
					}
					break;
				case R.id.his_sheimei:
					whichPage = 2;
					if (beaList.isEmpty()) {
						// 第一次肯定为空，这时候才得初始化啊
						initBea();
					}
					gv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					right_iv.setImageResource(R.drawable.his_edit);
					if (likeAdapter != null) {
						likeAdapter.del(false);
					}
					if (beaAdapter != null) {
						beaAdapter.del(false);
					}
					break;

				default:
					break;
				}
			}
		});
		// Tapping a list row opens WhoBeaActivity with the tapped entity from beaAdapter; the grid
		// below does the same with likeAdapter and WhoLikeActivity.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, WhoBeaActivity.class);
				i.putExtra("flag", 1);
				i.putExtra("beaEntity", beaAdapter
						.getItem(position));
				context.startActivity(i);
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, WhoLikeActivity.class);
				i.putExtra("flag", 1);
				i.putExtra("likeEntity", likeAdapter
						.getItem(position));
				context.startActivity(i);
			}
		});
		// Pull-down does nothing here; pull-up requests the next likePage with the same query as
		// initLike.
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				client.get(Method.PKRecord(app.getUserEntity().userName,
						likePage, likeSize, 101),
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								pd.setMessage("正在查询");
								pd.show();
							};

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// The dialog is dismissed here and in onFailure, because this
								// handler's onFinish ends the refresh indicator instead.
								pd.dismiss();
								try {
									JSONArray ja = new JSONArray(new String(
											responseBody));
									if (ja.length() != 0) {
										System.out
												.println(new String(
														responseBody));
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jb = ja.getJSONObject(i);
											His_Who_BeaEntity entity = new His_Who_BeaEntity();

											entity.challengeNKName = jb
													.getString("challengeNKName");
											entity.challengeP = jb
													.getString("challengeP");
											entity.challengeS = jb
													.getString("challengeS");
											entity.challengeU = jb
													.getString("challengeU");
											entity.del_flag = jb
													.getString("del_flag");
											entity.observeNKName = jb
													.getString("observeNKName");
											entity.observeP = jb
													.getString("observeP");
											entity.observeS = jb
													.getString("observeS");
											entity.observeU = jb
													.getString("observeU");
											entity.pkID = jb.getString("pkID");
											entity.pkTime = jb
													.getString("pkTime");
											entity.pkType = jb
													.getString("pkType");
											// Rows gather in tempBeaList first and are appended to
											// likeList in one addAll; tempBeaList is also used by
											// the list tab's pull-up handler.
											tempBeaList.add(entity);
										}
										// 上拉加载，把数据加进去
										likeList.addAll(tempBeaList);
										// Cleared after the copy so the next pull-up on either tab
										// starts from an empty temporary list.
										tempBeaList.clear();
										// Moves to the next page only after a non-empty response,
										// as in initLike.
										likePage++;
										if (likeAdapter == null) {
											likeAdapter = new WhoLikeAdapter(
													likeList, context);
											gv.setAdapter(likeAdapter);
										} else {
											likeAdapter.notifyDataSetChanged();
										}
									} else {
										// An empty page shows this toast and leaves likePage as it
										// is, so another pull-up asks for the same page again.
										ToolsUtil.showToast(context,
												"所有的记录都在这了没有了。。。");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							};

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								pd.dismiss();
								ToolsUtil.showToast(context, "网络错误请重试");

							};

							@Override
							public void onFinish() {
								// Runs after success or failure, so the pull-up indicator is
								// always reset.
								gv.onRefreshComplete();
							};
						});
			}

		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Requests beaPage for the list tab, passing likeSize as the page size (both are
				// 20).
				client.get(Method.PKRecord(app.getUserEntity().userName,
						beaPage, likeSize, 102),
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								pd.setMessage("正在查询");
								pd.show();
							};

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								pd.dismiss();
								try {
									JSONArray ja = new JSONArray(new String(
											responseBody));
									if (ja.length() != 0) {
										System.out
												.println(new String(
														responseBody));
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jb = ja.getJSONObject(i);
											His_Who_BeaEntity entity = new His_Who_BeaEntity();

											entity.challengeNKName = jb
													.getString("challengeNKName");
											entity.challengeP = jb
													.getString("challengeP");
											entity.challengeS = jb
													.getString("challengeS");
											entity.challengeU = jb
													.getString("challengeU");
											entity.del_flag = jb
													.getString("del_flag");
											entity.observeNKName = jb
													.getString("observeNKName");
											entity.observeP = jb
													.getString("observeP");
											entity.observeS = jb
													.getString("observeS");
											entity.observeU = jb
													.getString("observeU");
											entity.pkID = jb.getString("pkID");
											entity.pkTime = jb
													.getString("pkTime");
											entity.pkType = jb
													.getString("pkType");
											tempBeaList.add(entity);
										}
										// 上拉加载，把数据加进去
										beaList.addAll(tempBeaList);
										tempBeaList.clear();
										// Advanced after the rows are appended, so the counter
										// always names the next unloaded page.
										beaPage++;
										if (beaAdapter == null) {
											beaAdapter = new WhoBeaAdapter(
													beaList, context);
											lv.setAdapter(beaAdapter);
										} else {
											beaAdapter.notifyDataSetChanged();
										}
									} else {
										ToolsUtil.showToast(context,
												"所有的记录都在这了没有了。。。");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							};

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								pd.dismiss();
								ToolsUtil.showToast(context, "网络错误请重试");

							};

							@Override
							public void onFinish() {
								// Resets the list's pull-up indicator after success or failure.
								lv.onRefreshComplete();
							};
						});
			}
		});
	}

	/**
	 * The left button closes the activity; the right button acts on the tab recorded in whichPage
	 * and does nothing until that tab's adapter exists.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			break;

		case R.id.rl_right:
			switch (whichPage) {
			case 1:
				if (likeAdapter != null) {
					// getFlag true means selection mode, so this press deletes checked rows and
					// leaves selection mode; false means this press enters selection mode and
					// swaps the icon to the delete image.
					if (likeAdapter.getFlag()) {
						// 当前为编辑状态，删除数据
						String pkIDs = null;
						// 定义一个delList 用来判断要删除的id，然后清除本地数据
						final List<His_Who_BeaEntity> delList = new ArrayList<His_Who_BeaEntity>();
						// 遍历判断哪些有被选中
						for (int i = 0; i < likeList.size(); i++) {
							// Every checked ID is prepended to the running string, which starts as
							// null, so checked rows A then B give "A,null" and then "B,A,null".
							if (likeList.get(i).checked == true) {
								// 需要不断拼接
								pkIDs = likeList.get(i).pkID + "," + pkIDs;
								// 这里把选中的条目临时保存一下，已完成后删除操作
								delList.add(likeList.get(i));
							}
						}
						// pkIDs stays null when nothing is checked, so no request is sent, though
						// selection mode still ends below.
						if (pkIDs != null && pkIDs.length() > 0) {
							// Cutting at the last comma drops the trailing ",null": "B,A,null"
							// becomes "B,A", the comma-separated IDs sent to delPkRecord.
							int index = pkIDs.lastIndexOf(",");
							String pkID = pkIDs.substring(0, index);
							// 发起请求 删除
							client.post(Method.delPkRecord(
									app.getUserEntity().userName, pkID),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {

											try {
												JSONObject jo = new JSONObject(
														new String(responseBody));
												String key = jo
														.getString("key");
												// Rows are removed locally only when the response's
												// key is "1"; any other key shows a failure toast
												// and keeps every row.
												if ("1".equals(key)) {
													likeList.removeAll(delList);
													delList.clear();
													likeAdapter
															.notifyDataSetChanged();
													ToolsUtil.showToast(context,
															"删除成功");
												} else {
													ToolsUtil
															.showToast(context,
																	"删除失败");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											ToolsUtil.showToast(context,
													"网络错误请重试");

										}
									});
						}
						// These lines run as soon as the post is queued, not after its response,
						// so selection mode ends even if the deletion later fails.
						right_iv.setImageResource(R.drawable.his_edit);
						likeAdapter.del(false);
					} else {
						// 当前为正常状态，显示CB
						likeAdapter.del(true);
						right_iv.setImageResource(R.drawable.his_delete);
					}
				}
				break;
			// Same delete flow for the list tab, built from beaList's checked rows.
			case 2:
				if (beaAdapter != null) {
					if (beaAdapter.getFlag()) {
						// 当前为编辑状态，删除数据
						String pkIDs = null;
						// 定义一个delList 用来判断要删除的id，然后清除本地数据
						final List<His_Who_BeaEntity> delList = new ArrayList<His_Who_BeaEntity>();
						// 遍历判断哪些有被选中
						for (int i = 0; i < beaList.size(); i++) {
							if (beaList.get(i).checked == true) {
								// 需要不断拼接
								pkIDs = beaList.get(i).pkID + "," + pkIDs;
								// 这里把选中的条目临时保存一下，已完成后删除操作
								delList.add(beaList.get(i));
							}
						}
						if (pkIDs != null && pkIDs.length() > 0) {
							int index = pkIDs.lastIndexOf(",");
							String pkID = pkIDs.substring(0, index);
							// 发起请求 删除
							client.post(Method.delPkRecord(
									app.getUserEntity().userName, pkID),
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {

											try {
												JSONObject jo = new JSONObject(
														new String(responseBody));
												String key = jo
														.getString("key");
												if ("1".equals(key)) {
													beaList.removeAll(delList);
													delList.clear();
													// The list tab hands beaList to upDate after
													// removal, where the grid tab calls
													// notifyDataSetChanged.
													beaAdapter.upDate(beaList);
													ToolsUtil.showToast(context,
															"删除成功");
												} else {
													ToolsUtil
															.showToast(context,
																	"删除失败");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											ToolsUtil.showToast(context,
													"网络错误请重试");

										}
									});
						}
						// As on the grid tab, this runs immediately after queuing the request, so
						// the icon and selection mode reset before the server answers.
						right_iv.setImageResource(R.drawable.his_edit);
						beaAdapter.del(false);
					} else {
						// 当前为正常状态，显示CB
						beaAdapter.del(true);
						right_iv.setImageResource(R.drawable.his_delete);
					}
				}

				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
