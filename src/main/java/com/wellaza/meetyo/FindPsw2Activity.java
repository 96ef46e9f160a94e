/*
 * Password screen with two modes chosen by the integer "flag" extra: mode 1 changes the signed-in
 * user's password from the old and new password fields, and mode 2 resets the password for a typed
 * 11-character phone number using an SMS code. initView wires the title bar and buttons first,
 * then initDate reads the mode and reshapes the form. The right-hand button handler dispatches on
 * that same flag field. Each request posts through the inherited client, shows the inherited
 * progress dialog in onStart and dismisses it in onFinish, then reports the JSON "key"/"result"
 * reply as a toast.
 */
package com.wellaza.meetyo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.meetyo.Application.Method;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPsw2Activity extends BaseActivity {

	private TextView zhanwei;
	private EditText userName;
	private EditText changeNew;
	private EditText changeOld;
	private TextView sendMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_p);
		initView();
		initDate();
	}
	/**
	 * Defaults to -1 when the extra is missing, in which case the form is left as laid out and the
	 * right-hand button does nothing.
	 */
	private int flag;
	private void initDate() {
		flag = getIntent().getIntExtra("flag", -1);
		if(1 == flag){
			// A height of 0 with weight 5 lets the spacer fill the room freed by hiding the
			// username row, its icon and the send-code button.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5);
			zhanwei.setLayoutParams(param);
			findViewById(R.id.usernamell).setVisibility(View.GONE);
			findViewById(R.id.usernameim).setVisibility(View.GONE);
			sendMsg.setVisibility(View.GONE);
		}else if(2 == flag){
			// Prefills the phone field with the stored user name only when a user entity exists;
			// otherwise the user has to type it.
			if(null != app.getUserEntity()){
				userName.setText(app.getUserEntity().userName);
			}
			// HideReturnsTransformationMethod shows the new password as plain text in reset mode.
			changeNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// In reset mode the "old password" field holds the SMS verification code, which
			// forgetPsw sends as "code".
			changeOld.setHint("请输入验证码");
		}
		
	}
	private void initView() {
		zhanwei = findViewById(R.id.zhanwei);
		userName = findViewById(R.id.change_name);
		changeNew = findViewById(R.id.change_new);
		changeOld = findViewById(R.id.change_old);
		sendMsg = findViewById(R.id.chang_send_yanzhengma);
		sendMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
		((TextView) findViewById(R.id.pub_title)).setText("修改密码");
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		((ImageView) findViewById(R.id.iv_right)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.pub_pic)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.text_right)).setText("修改");
		((TextView)findViewById(R.id.text_right)).setVisibility(View.VISIBLE);
		
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {

			// Both branches read the flag set in initDate, so this click only works after onCreate
			// has run initDate.
			@Override
			public void onClick(View v) {
//				修改密码
				if( 1 == flag ){
					changePsw();
				}else if(2 == flag){
					forgetPsw();
				}
			}
		});
		
		
		sendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same 11-character check as forgetPsw, so a 10-character entry is
				// rejected with a toast and nothing is posted.
				String phoneNum = userName.getText().toString();
				RequestParams params = new RequestParams();
				if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
					ToolsUtil.showToast(context, "用户名不能为空或者位数不对");
				}else{
					params.add("phone", phoneNum);
					params.add("ignore", "true");
					client.post(Method.sendMsg4changeP(), params, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							pd.setMessage("正在发送");
							pd.show();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The body is decoded with the platform default charset; a "key"
								// of "1" means success, any other key shows the server's "result"
								// text, and a missing key or a non-JSON body lands in the catch as
								// a network-error toast.
								JSONObject jb = new JSONObject(new String(responseBody));
								String result = jb.getString("key");
								if("1".equals(result)){
									ToolsUtil.showToast(context, "发送成功");
								}else{	
									ToolsUtil.showToast(context, jb.getString("result"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToolsUtil.showToast(context, "网络错误请重试");
							}
						}
						
						@Override
						public void onFinish() {
							pd.dismiss();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							ToolsUtil.showToast(context, "网络错误请重试");
						}
					});
				}
			}
		});
	}
	/**
	 * Reads the user name from app.getUserEntity(), so it expects a signed-in user. It checks the
	 * old password before the new one and toasts the first empty field without posting.
	 */
	private void changePsw() {
		String oldP = changeOld.getText().toString();
		final String newP = changeNew.getText().toString();
		RequestParams params = new RequestParams();
		params.add("username", app.getUserEntity().userName);
		if(!TextUtils.isEmpty(oldP)){
			params.add("password", oldP);
			if(!TextUtils.isEmpty(newP)){
				params.add("new_password", newP);
				client.post(Method.changeP(), params, new AsyncHttpResponseHandler() {
					public void onStart() {
						pd.setMessage("正在修改");
						pd.show();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jb = new JSONObject(new String(responseBody));
							String result = jb.getString("key");
							if("1".equals(result)){
								ToolsUtil.showToast(context, "新密码修改成功");
								// On success the saved "password" is replaced, so a later
								// automatic login in MainActivity.ReLogin, which reads that key,
								// uses the new password.
								SharedPreferences.Editor edit = app.shared.edit();
								edit.putString("password", newP);
								edit.commit();
							}else{
								ToolsUtil.showToast(context, jb.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToolsUtil.showToast(context, "网络错误请重试");
						}
					}
					
					@Override
					public void onFinish() {
						pd.dismiss();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToolsUtil.showToast(context, "网络错误请重试");
					}
					
				});
			}else{
				ToolsUtil.showToast(context, "新密码不能为空");
			}
		}else{
			ToolsUtil.showToast(context, "原始密码不能为空");
		}
	}
	/**
	 * Checks the phone length first, then the code, then the new password, and posts to
	 * changePfromSms only when all three pass. Unlike changePsw, a success here does not update
	 * the saved password.
	 */
	private void forgetPsw() {
		String oldP = changeOld.getText().toString();
		final String newP = changeNew.getText().toString();
		String phoneNum = userName.getText().toString();
		RequestParams params = new RequestParams();
		if(TextUtils.isEmpty(phoneNum) || 11 != phoneNum.length()){
			ToolsUtil.showToast(context, "用户名不能为空或者位数不对");
		}else{
			params.add("username", phoneNum);
			if(!TextUtils.isEmpty(oldP)){
				params.add("code", oldP);
				if(!TextUtils.isEmpty(newP)){
					params.add("new_password", newP);
					client.post(Method.changePfromSms(), params, new AsyncHttpResponseHandler() {
						public void onStart() {
							pd.setMessage("正在修改");
							pd.show();
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								JSONObject jb = new JSONObject(new String(responseBody));
								String result = jb.getString("key");
								if("1".equals(result)){
									ToolsUtil.showToast(context, "新密码修改成功");
								}else{
									ToolsUtil.showToast(context, jb.getString("result"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToolsUtil.showToast(context, "网络错误请重试");
							}
						}
						
						@Override
						public void onFinish() {
							pd.dismiss();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							ToolsUtil.showToast(context, "网络错误请重试");
						}
						
					});
				}else{
					ToolsUtil.showToast(context, "新密码不能为空");
				}
			}else{
				ToolsUtil.showToast(context, "短信验证码不能为空");
			}
		}
		
	}

}
