/*
 * Shows a feedback screen that pre-fills the sender with the logged-in user's name and posts the
 * typed text to the server. onCreate inflates the layout, wires the title bar in initView, then
 * fills the name in initData. The right title button calls sendBack, which rejects empty text
 * before any request is made. A reply key of "1" opens a thank-you dialog whose button closes the
 * screen, and any other key shows the server's result text as a toast.
 */
package com.wellaza.meetyo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BackInfoActivity extends BaseActivity {
	private TextView userName;
	private EditText backContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		// initView must run first, because initData writes into the userName view that initView
		// looks up.
		initView();
		initData();
	}

	private void initData() {
		userName.setText(app.getUserEntity().userName);
	}

	private void initView() {
		userName = findViewById(R.id.send_from);
		backContent = findViewById(R.id.send_content);
		((TextView) findViewById(R.id.pub_title)).setText("意见反馈");
		((ImageView) findViewById(R.id.iv_left))
				.setImageResource(R.drawable.back);
		((ImageView) findViewById(R.id.iv_right)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.pub_pic)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_right)).setText("发送");
		((TextView) findViewById(R.id.text_right)).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.rl_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendBack();
					}
				});
	}

	private void sendBack() {

		RequestParams params = new RequestParams();

		// Only a truly empty string is rejected; text made only of spaces still passes and is
		// sent.
		if (!TextUtils.isEmpty(backContent.getText().toString())) {
			params.add("content", backContent.getText().toString());
			// The user name is read back from the TextView, so it is whatever initData copied from
			// the cached user entity.
			client.post(Method.feedBack(userName.getText().toString()), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							BackInfoActivity.this.pd.setMessage("正在发送");
							BackInfoActivity.this.pd.show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							JSONObject jb;
							try {
								jb = new JSONObject(new String(responseBody));
								// getString throws if "key" is absent, so a reply without it lands
								// in the catch below rather than in the else branch.
								String key = jb.getString("key");
								if ("1".equals(key)) {
									thinkY2FeedBack();
								} else {
									ToolsUtil.showToast(
											BackInfoActivity.this.context,
											jb.getString("result"));
								}
							} catch (JSONException e) {
								// Reached on a body that is not JSON, or one that lacks "key" or,
								// on a non-"1" key, lacks "result".
								e.printStackTrace();
								ToolsUtil.showToast(BackInfoActivity.this.context, "网络错误请重试");
							}
						}

						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so the progress dialog
							// is always dismissed.
							BackInfoActivity.this.pd.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToolsUtil.showToast(BackInfoActivity.this.context,
									"网络错误请重试");
						}
					});
		} else {
			ToolsUtil.showToast(context, "意见内容总得写点啥吧~~");
		}
	}

	private void thinkY2FeedBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("感谢您对觅颜的反馈，我们会尽快处理")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The screen closes only when the user taps the confirm button, not when
						// the dialog appears.
						BackInfoActivity.this.finish();
					}
				}).create();
		builder.show();
	}

}
