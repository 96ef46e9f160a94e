/*
 * Lets the user change their personality labels. onCreate wires up the views, then fetches the
 * label list from the server into list, which the GridView shows through TypeAdapter. The done
 * button reads the adapter's checked labels, joins their IDs with commas and posts them for the
 * current user. Only when the reply's key is "1" does the same selection replace the labels held
 * in the app's user entity, after which the screen closes.
 */
package com.wellaza.meetyo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.adapter.TypeAdapter;
import com.wellaza.meetyo.entity.LableEntity;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户性格类型
 */
public class MyTypeChoose extends BaseActivity {
	private GridView myType;
	private Button done;
	private TypeAdapter adapter;
	/**
	 * list receives the labels loaded in initDate; up holds the selection being submitted and is
	 * handed to the user entity only after a successful save.
	 */
	private List<LableEntity> list = new ArrayList<LableEntity>();
	private List<Map<String, String>> up = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_type);
		initView();
		initDate();
	}

	/**
	 * 初始化类型
	 */
	private void initDate() {
		client.get(Method.getLable(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				pd.setMessage("正在加载性格类型");
				pd.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				System.out.println(statusCode);
				// Only a 200 reply is parsed. Labels are read from the "key-XG" array, and a
				// missing labelID or lblName becomes an empty string through optString.
				if (200 == statusCode) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						JSONArray array = obj.getJSONArray("key-XG");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jb = array.getJSONObject(i);
							LableEntity lable = new LableEntity();
							lable.labelID = jb.optString("labelID");
							lable.lblName = jb.optString("lblName");
							list.add(lable);
						}
						// The adapter is created on the first load; any later load appends to the
						// same list and refreshes the existing adapter.
						if (adapter == null) {
							adapter = new TypeAdapter(list, context);
							myType.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToolsUtil.showToast(context, "没有网络");
				pd.dismiss();
			}

			@Override
			public void onFinish() {
				pd.dismiss();
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.pub_title)).setText("修改性格类型");
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.iv_left))
				.setImageResource(R.drawable.back);
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
		myType = findViewById(R.id.my_type_);
		done = findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without loaded labels (no adapter yet) nothing is selected.
				HashMap<Integer, LableEntity> checkedTypes = adapter == null ? new HashMap<Integer, LableEntity>()
						: adapter.getWhichChecked();
				// Each ID is added with a leading comma and the first character is then cut off.
				// For example, IDs 3 and 7 give ",3,7" and then "3,7". The order follows the
				// HashMap's iteration order, not the grid order.
				String my = null;
				if (!checkedTypes.isEmpty()) {
					// rebuild the selection so a retried submit holds no duplicates
					up.clear();
					Iterator<Map.Entry<Integer, LableEntity>> myit = checkedTypes
							.entrySet().iterator();
					while (myit.hasNext()) {
						Map.Entry<Integer, LableEntity> myEntity = myit.next();
						Map<String, String> m = new HashMap<String, String>();
						m.put("labelID", myEntity.getValue().labelID);
						m.put("lblName", myEntity.getValue().lblName);
						if (my == null) {
							my = "," + myEntity.getValue().labelID;
						} else {
							my += "," + myEntity.getValue().labelID;
						}
						up.add(m);
						System.out.println(up.size() + "!!!!!!!!!!!!!!");
					}
					// my is never null here, because the map is non-empty and the loop assigns it
					// at least once.
					my = my.substring(1);
					System.out.println(my);
					RequestParams p = new RequestParams();
					p.add("lblID", my);
					client.post(
							Method.addLable(app.getUserEntity().userName),
							p, new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									pd.setMessage("正在修改请稍后");
									pd.show();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] databin) {
									try {
										JSONObject obj = new JSONObject(
												new String(databin));
										System.out.println(obj.toString());
										String key = obj.getString("key");
										// On success the local user entity takes up and the screen
										// closes. Any other key shows a failure toast, and a parse
										// error only prints a stack trace.
										if ("1".equals(key)) {
											app.getUserEntity().setLbls(up);
											finish();
											ToolsUtil.showToast(context, "修改成功");
										} else {
											ToolsUtil.showToast(context, "修改失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFinish() {
									pd.dismiss();
								}

								// The dialog is dismissed by onFinish, so this only shows the
								// error toast.
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									ToolsUtil.showToast(context,"网络错误请重试");
								}
							});
				} else {
					// An empty selection sends no request and leaves the stored labels unchanged.
					ToolsUtil
							.showToast(context,"请选择我的类型至少一个");
				}

			}

		});

	}
}
