/*
 * Picture viewer screen that inflates the look_pic layout and adds a single inflated look_pic_item
 * view directly to the ViewPager.
 */
package com.wellaza.meetyo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LookPicActivity extends BaseActivity {

	private ViewPager picPager;
	private TextView picNum;
	private TextView picSave;
	private LinearLayout pagerBottomLL;
	private int whichPic;
	private ProgressBar picPb;
	
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_pic);
		initView();
		initData();
	}
	private void initView() {
		// The inflater comes from the system service and is kept in a field for later item
		// inflation.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picPager = findViewById(R.id.look_pic_pager);
		// Inflated with a null parent, so the item's root layout parameters are not applied until
		// it is added to the pager.
		View view = inflater.inflate(R.layout.look_pic_item, null);
		picPager.addView(view);
	}
	private void initData() {
		
	}
	
	private class LookPicAdapter extends FragmentStatePagerAdapter{

		public LookPicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}
		
	}

}
