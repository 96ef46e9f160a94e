/*
 * Input method service whose create and key-up handlers only call the base InputMethodService,
 * adding no behavior.
 */
package com.wellaza.meetyo.service;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;

public class MyInputMethodService extends InputMethodService{

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
		
	}

	
}
