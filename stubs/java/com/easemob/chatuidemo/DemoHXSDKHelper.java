// Stand-in for the Easemob demo app helper (part of the chat service, not served by any registry): only the members the app calls.
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper extends HXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	private final DemoHXSDKModel model = new DemoHXSDKModel();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isConnected();
	}

	public DemoHXSDKModel getModel() {
		return model;
	}
}
