package com.wellaza.meetyo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager，禁止后只能通过setCurrentItem翻页
 */
public class NoScrollViewPager extends ViewPager {

	private boolean enableScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScroll && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return enableScroll && super.onInterceptTouchEvent(ev);
	}
}
