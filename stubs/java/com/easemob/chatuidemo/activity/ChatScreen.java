// Stand-in for the Easemob demo chat UI (part of the chat service, not served by any registry):
// what both chat screens share, a list of texts that follows new messages while the screen shows.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;

abstract class ChatScreen extends Activity implements EMEventListener {
	protected ArrayAdapter<String> adapter;

	/** A list showing the adapter's texts, which refresh() fills. */
	protected ListView newList() {
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		return list;
	}

	protected abstract void refresh();

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}
}
