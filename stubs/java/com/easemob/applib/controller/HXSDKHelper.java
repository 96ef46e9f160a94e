// Stand-in for the Easemob demo app helper (part of the chat service, not served by any registry): only the members the app calls.
// The helper is the DemoHXSDKHelper; it keeps the application context (given by Commen.getInstance)
// for the new-message notifier.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

public class HXSDKHelper {
	private HXNotifier notifier;

	protected HXSDKHelper() {
	}

	public static HXSDKHelper getInstance() {
		return DemoHXSDKHelper.getInstance();
	}

	public void onInit(Context context) {
		notifier = new HXNotifier(context.getApplicationContext());
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
