// Stand-in for the Easemob demo chat UI (part of the chat service, not served by any registry): only what the app opens.
// The conversation list of the chat user in the "username" extra (signed in with "psw" if no one
// is): each row shows the chat name and its unread count; a tap opens ChatActivity.
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ChatScreen {
	private final List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userName = getIntent().getStringExtra("username");
		setTitle(userName);
		ListView list = newList();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, ChatActivity.class);
				intent.putExtra("userId", names.get(position));
				startActivity(intent);
			}
		});
		setContentView(list);
		if (!EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().login(userName, getIntent().getStringExtra("psw"), new EMCallBack() {
				@Override
				public void onSuccess() {
					refresh();
				}

				@Override
				public void onError(int code, String message) {
					Toast.makeText(MainActivity.this, "登录聊天失败" + message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	@Override
	protected void refresh() {
		names.clear();
		adapter.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			names.add(conversation.getUserName());
			adapter.add(conversation.getUserName() + "（" + conversation.getUnreadMsgCount() + "条未读）");
		}
	}
}
