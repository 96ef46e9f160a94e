// Stand-in for the Easemob demo app helper (part of the chat service, not served by any registry): only the members the app calls.
package com.easemob.chatuidemo;

import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKModel {
	private final Map<String, String> contacts = new HashMap<String, String>();

	/** The friends, keyed by chat name (filled by EMContactManager.acceptedBy). */
	public Map<String, String> getContactList() {
		return contacts;
	}
}
