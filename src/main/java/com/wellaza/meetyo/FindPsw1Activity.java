/*
 * Opening screen of the password recovery flow: it sets up the header and offers two entries that
 * each open FindPsw2Activity, passing flag 1 from the change_psw view and flag 2 from the
 * froget_psw view. When this screen is started with flag extra 1, the change_psw entry is hidden,
 * so only the second remains.
 */
package com.wellaza.meetyo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 找回密码第一页
 *
 */
public class FindPsw1Activity  extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.froget);
		
		initView();
		initDate();
	}

	private void initDate() {
	    // A missing extra gives -1, which keeps both entries visible; only the value 1 hides the
	    // first.
	    int flag = getIntent().getIntExtra("flag", -1);
	    
	    if(1 == flag){
	    	findViewById(R.id.change_psw).setVisibility(View.GONE);
	    }
	}

	private void initView() {
		((TextView)findViewById(R.id.pub_title)).setText("密码找回");
		((ImageView)findViewById(R.id.iv_left)).setImageResource(R.drawable.back);
		
		((ImageView)findViewById(R.id.iv_right)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.pub_pic)).setVisibility(View.GONE);
		
	    // The left header area just closes this screen and returns to the previous one.
	    findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    findViewById(R.id.change_psw).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,FindPsw2Activity.class);
				i.putExtra("flag", 1);
				startActivity(i);
			}
		});
	    
	    findViewById(R.id.froget_psw).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,FindPsw2Activity.class);
				i.putExtra("flag", 2);
				startActivity(i);
			}
		});
	}
	
}
