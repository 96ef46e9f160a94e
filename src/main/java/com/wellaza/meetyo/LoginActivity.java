/*
 * Login screen that checks the user name and password fields are not empty, then hands them to the
 * inherited loginMethod. The register button opens RegisterActivity, and "forget password" opens
 * FindPsw1Activity with flag 1. onCreate stores this instance in the static loginActivity field
 * and creates the picture tools and the request params before initView binds the views and
 * listeners.
 */
package com.wellaza.meetyo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellaza.meetyo.entity.UserEntity;
import com.wellaza.meetyo.tools.TakePicTools;
import com.wellaza.meetyo.tools.ToolsUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button register;
	private EditText userName;
	private EditText psw;
	private RequestParams params;
	private Context context;
	private UserEntity user;
	public static LoginActivity loginActivity;
	private TakePicTools tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginActivity = this;
		tools = new TakePicTools(this);
		// Created once here and reused for every login attempt from this screen.
		params = new RequestParams();
		context = this;
		new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.find_bg)
				.showImageForEmptyUri(R.drawable.find_bg)
				.showImageOnFail(R.drawable.find_bg)
				.cacheInMemory(true).considerExifParams(true).build();
		initView();
	}

	private void initView() {
		register = findViewById(R.id.login_regist);
		register.setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		userName = findViewById(R.id.login_username);
		psw = findViewById(R.id.login_psw);
		findViewById(R.id.forget_p).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, FindPsw1Activity.class);
				i.putExtra("flag", 1);
				startActivity(i);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The register and login buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.login_regist:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login:
			// An empty user name is reported before an empty password, so only one toast shows per
			// tap.
			if (TextUtils.isEmpty(userName.getText().toString())) {
				ToolsUtil.showToast(context, "用户名不能为空");
			} else if (TextUtils.isEmpty(psw.getText().toString())) {
				ToolsUtil.showToast(context, "密码不能为空");
			} else {
				loginMethod(userName.getText().toString(), psw.getText().toString(), params);
			}
			break;
		default:
			break;
		}
	}
}
