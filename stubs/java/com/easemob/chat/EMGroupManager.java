// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The app has no group chats, so there are no groups to load. */
	public void loadAllGroups() {
	}
}
