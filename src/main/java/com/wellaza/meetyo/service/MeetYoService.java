/*
 * Android service that cannot be bound and, on creation, registers a connection listener and an
 * event listener with the chat SDK, removing them again on destroy. When the connection drops
 * because the same account signed in elsewhere, it brings HomeActivity to the front in a new task
 * with the isExit extra set to true. New-message events are only logged. MyContactListener's
 * callbacks are all empty.
 */
package com.wellaza.meetyo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.wellaza.meetyo.HomeActivity;

import java.util.List;

public class MeetYoService extends Service {

	MyConnectionListener connectionListener = null;
	MyEventListener eventListener = null;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null refuses binding, so the service is used only by starting it.
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("服务创建了");
		// The listener instances are kept in fields so onDestroy removes the same objects that
		// were added here.
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		eventListener = new MyEventListener();
		EMChatManager.getInstance().registerEventListener(eventListener);
		super.onCreate();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		System.out.println("服务开始了");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("服务onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		System.out.println("服务销毁了");
		// Removes the connection and event listeners added in onCreate.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		super.onDestroy();
	}

	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			System.out.println("环信链接成功!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		}

		@Override
		public void onDisconnected(int error) {
			// Signed in on another device: home shows the logged-in-elsewhere dialog.
			if (error == EMChatManager.CONNECTION_CONFLICT) {
				Intent intent = new Intent(MeetYoService.this, HomeActivity.class);
				// NEW_TASK is required to start an activity from a service context; CLEAR_TOP
				// drops any activities above an existing HomeActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.putExtra("isExit", true));
			}
		}
	}

	public class MyContactListener implements EMContactListener {
		@Override
		public void onContactAdded(List<String> usernameList) {
		}

		@Override
		public void onContactDeleted(List<String> usernameList) {
		}

		@Override
		public void onContactInvited(String username, String reason) {
		}

		@Override
		public void onContactAgreed(String username) {
		}

		@Override
		public void onContactRefused(String username) {
		}

	}

	private class MyEventListener implements EMEventListener {
		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			// This case falls through to default, which only breaks, so it ends after logging;
			// other events are ignored.
			case EventNewMessage: {
				System.out.println("有新消息了~~~~~~~~~~~~~~~~~~~~~~~~~~~");
			}
			default:
				break;
			}
		}
	}
}
