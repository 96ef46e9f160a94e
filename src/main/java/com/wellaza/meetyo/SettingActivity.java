/*
 * Builds the settings screen, whose rows open the sound settings, password and feedback screens
 * and whose back arrow closes it. The exit button logs out through the chat SDK helper. Only on a
 * successful logout does it clear the stored login state, open the login screen and close both
 * this screen and the home screen.
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{
	private Button exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}
	
	private void initView(){
		// Each row opens its own screen and leaves this one on the back stack.
		findViewById(R.id.sounds).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,SoundSettingActivity.class);
				startActivity(i);
			}
		});
		
		findViewById(R.id.xiugaimima).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,FindPsw1Activity.class);
				startActivity(i);
			}
		});
		
		findViewById(R.id.yijianfankui).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, BackInfoActivity.class);
				startActivity(i);
			}
		});
		
		((TextView)findViewById(R.id.pub_title)).setText("设置");
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		// The shared title bar has no right-hand action here, so that area is hidden.
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
		exit = findViewById(R.id.exit1111111);
		
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the success callback does anything, so a logout that fails or is still
				// running leaves the user signed in and this screen open.
				HXSDKHelper.getInstance().logout(new EMCallBack() {
					
					@Override
					public void onSuccess() {
						//退出帐号
						app.setUser(null);
						// The flag and both saved credentials are overwritten with false and empty
						// strings. commit() writes them at once, before the login screen opens.
						SharedPreferences.Editor edit=app.shared.edit();
						edit.putBoolean("isLogin", false);
						edit.putString("userName", "");
						edit.putString("password", "");
						edit.commit();
						app.isLogin=false;
						
						Intent i = new Intent(SettingActivity.this,LoginActivity.class);
						startActivity(i);
						finish();
						
						// The home screen is reached through its static reference, and the null
						// check covers the case where it was never created or was already cleared.
						if(HomeActivity.home!=null){
							HomeActivity.home.finish();
						}
					}
					
					@Override
					public void onProgress(int progress, String status) {
						
					}
					
					@Override
					public void onError(int code, String message) {
						
					}
				});
				
				
			
			}
		});
	}
}
