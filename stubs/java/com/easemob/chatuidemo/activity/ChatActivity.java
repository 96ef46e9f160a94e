// Stand-in for the Easemob demo chat UI (part of the chat service, not served by any registry): only what the app opens.
// The conversation with the chat name in the "userId" extra, titled with the "nickName" extra:
// the messages (marked read once shown) and a box to send a text. Tapping a message of the other
// side opens their profile (OtherActivity, loaded by chat name).
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.wellaza.meetyo.OtherActivity;


public class ChatActivity extends ChatScreen {
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		String nickName = getIntent().getStringExtra("nickName");
		setTitle(nickName != null ? nickName : userId);

		ListView list = newList();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (userId.equals(EMChatManager.getInstance().getConversation(userId).getAllMessages().get(position).getFrom())) {
					startActivity(new Intent(ChatActivity.this, OtherActivity.class).putExtra("flag", 2).putExtra("HXUserName", userId));
				}
			}
		});
		final EditText input = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				if (!EMChatManager.getInstance().isConnected()) {
					Toast.makeText(ChatActivity.this, "尚未登录聊天", Toast.LENGTH_SHORT).show();
					return;
				}
				EMChatManager.getInstance().sendMessage(userId, text);
				input.setText("");
				refresh();
			}
		});

		LinearLayout bar = new LinearLayout(this);
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar);
		setContentView(root);
	}

	@Override
	protected void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			adapter.add(message.getFrom() + "：" + message.getText());
		}
		conversation.markAllMessagesAsRead();
	}
}
