/*
 * Only sets the talk layout as the screen's content; nothing in this class loads or fills list
 * data.
 */
package com.wellaza.meetyo;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 听说总列表
 */
public class TalkTotalActivity extends BaseActivity{
	private PullToRefreshListView prl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk);
		
	}
}
