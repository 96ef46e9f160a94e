package com.wellaza.meetyo;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.meetyo.tools.SharedConfig;

/**
 * 声音设置：新消息声音、新消息振动，存在"config"里（msg_sound、msg_vibrate，默认开）
 */
public class SoundSettingActivity extends BaseActivity {

	private SharedConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_setting);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.pub_title)).setText("声音设置");
		findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);

		config = new SharedConfig(this);
		bind((CheckBox) findViewById(R.id.sound_switch), "msg_sound");
		bind((CheckBox) findViewById(R.id.vibrate_switch), "msg_vibrate");
	}

	// 开关显示已存的值，改动后马上保存
	private void bind(CheckBox box, final String key) {
		box.setChecked(config.GetConfig().getBoolean(key, true));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.saveBooleanInfo(key, isChecked);
			}
		});
	}
}
