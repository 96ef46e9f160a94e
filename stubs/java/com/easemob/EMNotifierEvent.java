// Stand-in for the Easemob chat SDK (chat and sign-in service, not served by any registry): only the members the app calls.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** For EventNewMessage: the EMMessage. */
	public Object getData() {
		return data;
	}
}
