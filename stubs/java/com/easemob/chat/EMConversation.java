// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
// The messages exchanged with one chat name, and how many of them are unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType {
		Chat, ChatRoom
	}

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** The app has only one-to-one chats. */
	public EMConversationType getType() {
		return EMConversationType.Chat;
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public void markAllMessagesAsRead() {
		unread = 0;
	}

	void addMessage(EMMessage message, boolean isUnread) {
		messages.add(message);
		if (isUnread) {
			unread++;
		}
	}
}
