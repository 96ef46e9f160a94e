// Stand-in for the Easemob demo app helper (part of the chat service, not served by any registry): only the members the app calls.
// Keeps the signed-in chat user's name, password and head picture url and the nickname; hands the
// application context to the chat helper.
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class Commen {
	private static Commen instance;

	public String currentUserNick = "";
	private String userName;
	private String password;
	private String url;

	public static Commen getInstance(Context context) {
		if (instance == null) {
			instance = new Commen();
		}
		DemoHXSDKHelper.getInstance().onInit(context);
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
