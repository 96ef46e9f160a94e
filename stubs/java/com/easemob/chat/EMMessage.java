// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
// A text message; its sender is a chat name.
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String text;

	EMMessage(String from, String text) {
		this.from = from;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}
}
