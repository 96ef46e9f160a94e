/*
 * Splash screen shown for two seconds before routing the user. A true "isLogin" preference leads
 * to an automatic login with the stored user name and password. Otherwise LoginActivity opens and
 * this screen finishes.
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.os.Bundle;

import com.wellaza.meetyo.control.Controller;
import com.loopj.android.http.RequestParams;

public class MainActivity extends BaseActivity {

	public static MainActivity mainActivity;
	private String userName;
	private String userPsw;
	boolean isLogin = false;
	/** The splash's delayed step, removed if the splash is destroyed before it runs. */
	private Runnable next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stop_second);
		mainActivity = this;
		// Read once here; ReLogin reads the preference again when the delayed step runs.
		isLogin = app.shared.getBoolean("isLogin", false);
		Controller.handler.postDelayed(next = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				if (isLogin) {
					ReLogin();
				} else {
					intent.setClass(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					mainActivity.finish();
				}
			}
		}, 2000);
	}

	/**
	 * 重新登陆
	 */
	private void ReLogin() {
		String userName = app.shared.getString("userName", "");
		String userPsw = app.shared.getString("password", "");
		// Checked again so that a flag cleared during the two-second wait skips the login call.
		boolean isLogin = app.shared.getBoolean("isLogin", false);
		if (isLogin) {
			loginMethod(userName, userPsw, new RequestParams());
		}
	}

	@Override
	protected void onDestroy() {
		Controller.handler.removeCallbacks(next);
		// Cleared so the static field does not keep the destroyed splash screen alive.
		mainActivity = null;
		super.onDestroy();
	}

}
