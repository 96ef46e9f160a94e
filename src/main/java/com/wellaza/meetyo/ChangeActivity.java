/*
 * Edits one profile field. The caller passes the current value in the "s" extra and the field name
 * in "type", which becomes the POST parameter name and, when it is "nickname", also picks the
 * endpoint. On key "1" the new value is written back to the cached user, either as the nickname
 * plus the side menu label or as an entry in the prop map, and the screen closes. Any other key,
 * or a body that is not JSON, shows a failure toast.
 */
package com.wellaza.meetyo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends BaseActivity implements View.OnClickListener {
	private EditText change;
	private String s;
	private String type;
	String url;
	Map<String, String> prop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_layout);
		initView();
		initDate();

	}

	private void initDate() {
		s = getIntent().getStringExtra("s");
		type = getIntent().getStringExtra("type");
		// A missing "type" extra makes this line throw, so callers must always pass it.
		if (type.equals("nickname")) {
			url = Method.changeNKname(app.getUserEntity().userName);
		} else {
			url = Method.changeUserInfo(app.getUserEntity().userName);
		}
		change.setText(s);
		// This is the cached entity's own map, which is updated on success and then set back on
		// the entity.
		prop = this.app.getUserEntity().getPorp();
	}

	private void initView() {
		change = findViewById(R.id.change);
		findViewById(R.id.rl_right).setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		((TextView) findViewById(R.id.pub_title)).setText("修改个人设置");
		ImageView back = findViewById(R.id.iv_left);
		back.setImageResource(R.drawable.back);
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.iv_left))
				.setImageResource(R.drawable.back);
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		TextView textR = findViewById(R.id.text_right);
		textR.setVisibility(View.VISIBLE);
		textR.setText("确定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_right:
			RequestParams p = new RequestParams();
			// The field name is the parameter key, so type "gender" with text "x" sends gender=x.
			p.add(type, change.getText().toString());
			System.out.println(p.toString());
			
			
			client.post(url, p, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					System.out.println(url);
					pd.setMessage("正在修改");
					pd.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					JSONObject jb;
					try {
						jb = new JSONObject(new String(responseBody));
						System.out.println(jb.toString());
						String key = jb.getString("key");
						if ("1".equals(key)) {
							if ("nickname".equals(type)) {
								app.getUserEntity().nickname = change.getText()
										.toString();
								((TextView) HomeActivity.menu.findViewById(R.id.menu_nickname))
										.setText(change.getText().toString());
							} else {
								prop.put(type, change.getText().toString());
								app.getUserEntity().setPorp(prop);
							}
							ToolsUtil.showToast(context, "修改成功");
							finish();
						} else {
							ToolsUtil.showToast(context, "修改失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToolsUtil.showToast(context, "修改失败");
					}
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure, so the dialog never stays open.
					pd.dismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToolsUtil.showToast(context, "网络错误请重试");
				}
			});

			break;
		case R.id.rl_left:
			finish();
			break;
		}
	}

}
