// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
// Sign-in, the conversations (kept in memory) and the listeners told of connection changes and
// new messages. Callbacks and events run on the calling thread. receiveMessage stands for the chat
// server pushing a message to the signed-in user, signedInElsewhere for it telling of a sign-in on
// another device.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** Error code of a refused login. */
	public static final int INVALID_USER = 202;
	/** Error code given to onDisconnected after a logout. */
	public static final int LOGGED_OUT = 207;
	/** Error code given to onDisconnected when the account signed in on another device. */
	public static final int CONNECTION_CONFLICT = 206;

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
	// listener -> the events it wants (null: all of them)
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;
	private String nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Accepts any non-empty name and password. */
	public void login(String userName, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			callback.onError(INVALID_USER, "用户名或密码为空");
			return;
		}
		currentUser = userName;
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		disconnect(LOGGED_OUT);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Stands for the chat server telling that this account signed in on another device: signed
	 * out of chat, and the connection listeners are told with CONNECTION_CONFLICT.
	 */
	public void signedInElsewhere() {
		disconnect(CONNECTION_CONFLICT);
	}

	private void disconnect(int error) {
		currentUser = null;
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
			listener.onDisconnected(error);
		}
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	/** The conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		this.nick = nick;
		return true;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations.values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Conversations keyed by the other side's chat name. */
	public Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The conversation with a chat name, started if there is none yet. */
	public EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	/** Adds a text message from the signed-in user to the conversation with a chat name. */
	public void sendMessage(String to, String text) {
		getConversation(to).addMessage(new EMMessage(currentUser, text), false);
	}

	/**
	 * Stands for the chat server pushing a text message to the signed-in user (ignored when no one
	 * is signed in): stored unread and announced as EventNewMessage with the EMMessage as data.
	 */
	public void receiveMessage(String from, String text) {
		if (currentUser == null) {
			return;
		}
		EMMessage message = new EMMessage(from, text);
		getConversation(from).addMessage(message, true);
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>(eventListeners).entrySet()) {
			if (entry.getValue() == null || entry.getValue().contains(event.getEvent())) {
				entry.getKey().onEvent(event);
			}
		}
	}

	public void registerEventListener(EMEventListener listener) {
		eventListeners.put(listener, null);
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
