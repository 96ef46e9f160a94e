// Stand-in for the Easemob demo app helper (part of the chat service, not served by any registry): only the members the app calls.
// Announces a new chat message with the default notification sound and a vibration, each as the
// sound settings say (SharedPreferences "config": "msg_sound", "msg_vibrate", both on by default).
package com.easemob.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;

public class HXNotifier {
	private final Context context;

	HXNotifier(Context context) {
		this.context = context;
	}

	public void onNewMsg(EMMessage message) {
		SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (config.getBoolean("msg_sound", true)) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (config.getBoolean("msg_vibrate", true)) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
	}
}
