// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
// Friend requests: addContact sends one; acceptedBy stands for the other side accepting it, which
// puts the name into the contact list (DemoHXSDKModel.getContactList()).
package com.easemob.chat;

import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.HashSet;
import java.util.Set;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();

	private final Set<String> requested = new HashSet<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Sends a friend request to a chat name; fails when no one is signed in. */
	public synchronized void addContact(String userName, String reason) throws Exception {
		if (!EMChatManager.getInstance().isConnected()) {
			throw new Exception("未登录");
		}
		requested.add(userName);
	}

	/**
	 * Stands for the chat name accepting the friend request sent to it by addContact (a name that
	 * was sent no request is ignored): the name joins the contact list.
	 */
	public synchronized void acceptedBy(String userName) {
		if (requested.remove(userName)) {
			DemoHXSDKHelper.getInstance().getModel().getContactList().put(userName, userName);
		}
	}
}
